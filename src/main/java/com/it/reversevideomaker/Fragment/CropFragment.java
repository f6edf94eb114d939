/*
 * Lets the user pick a rectangle on a still frame and crops the current video to it through
 * MainActivity's FFmpeg processing. setupFragment loads the banner ad, registers this fragment as
 * MainActivity's processing callback and shows the frame from Utils.m_strFrame in the crop view.
 * Tapping done builds the crop command in MakeCommand. FFMpegCompleted then hides the progress and
 * returns to ToolFragment once the result is saved. m_bProcessing stays true from MakeCommand
 * until FFMpegCompleted, so repeated taps do not start a second run.
 */
package com.it.reversevideomaker.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.it.reversevideomaker.Crop.CropImageView;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.ComType;
import com.it.reversevideomaker.Utils.FFMpegCallback;
import com.it.reversevideomaker.Utils.Utils;

public class CropFragment extends BaseFragment implements FFMpegCallback {
    CropImageView m_cropView;
    boolean m_bProcessing;

    public CropFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_crop, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(final View parent) {

        AdView mAdView = parent.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        m_bProcessing = false;
        // Registering here is what routes the result of ProcessVideo, started from this screen, to
        // FFMpegCompleted below.
        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        FrameLayout btnDone = parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bProcessing) {
                    MakeCommand();
                }
            }
        });


        // The crop view starts with default CropParam settings on the decoded frame bitmap.
        CropImageView.CropParam params = new CropImageView.CropParam();
        final Bitmap bitmap = BitmapFactory.decodeFile(Utils.m_strFrame);
        m_cropView = parent.findViewById(R.id.CropWindow);
        m_cropView.initialize(bitmap, params);
    }

    public void MakeCommand() {

        MainActivity.m_instance.ShowProgress();
        // getCropRect gives the selection, and its width and height come from its edges. A rect
        // from (10, 20) to (330, 260) yields the parameters {video, temp name, "320", "240", "10",
        // "20"}.
        Rect rect = m_cropView.getCropRect();
        m_bProcessing = true;

        MainActivity.m_instance.ShowProgress();
        // source, output, crop width, crop height, x offset, y offset
        String[] strParam = {Utils.m_strVideo, Utils.getTempVideoName()
                , String.format("%d", rect.width()), String.format("%d", rect.height()), String.format("%d", rect.left), String.format("%d", rect.top)};

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_CROP, strParam);

    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        // Clearing the flag whether or not the run succeeded lets the user tap done again after a
        // failure.
        m_bProcessing = false;
        MainActivity.m_instance.HideProgress();

        // The fragment returns to the tools screen only when the crop succeeded and saving the
        // temporary output succeeds.
        if (bComplete && Utils.saveTempVideo()) {
            backTo();
        }
    }

    /**
     * The back button, the back key and a successful crop all lead to a new ToolFragment.
     */
    void backTo() {
        MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        backTo();
    }
}
