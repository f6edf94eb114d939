/*
 * Lets the user choose a new width and height for the current video, previews a frame image and by
 * default keeps that frame's aspect ratio, then asks the activity to run a resize job. The
 * starting size and ratio come from the frame at Utils.m_strFrame. SetWidth and SetHeight read one
 * field and, when the ratio checkbox is on, derive the other side from m_fScale; RefreshUI then
 * writes both values back. The done button leads to MakeCommand, which sets m_bProcessing and
 * hands paths and size to MainActivity.ProcessVideo. The activity later calls FFMpegCompleted,
 * because this fragment registered itself as the callback.
 */
package com.it.reversevideomaker.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.ComType;
import com.it.reversevideomaker.Utils.FFMpegCallback;
import com.it.reversevideomaker.Utils.Utils;

public class ResizeFragment extends BaseFragment implements FFMpegCallback {

    /**
     * m_bProcessing makes further done taps do nothing while a job runs. m_bScale mirrors the
     * checkbox and decides whether editing one side recomputes the other.
     */
    boolean m_bProcessing, m_bScale;
    /**
     * Target size in pixels; RefreshUI keeps the two text fields in step with it.
     */
    int m_nWidth, m_nHeight;
    /**
     * Frame width divided by frame height, fixed at setup; for example, a 1280x720 frame gives
     * about 1.778.
     */
    float m_fScale;

    EditText m_txtWidth, m_txtHeight;
    CheckBox m_checkBox;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_resize, null);

    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {

        // Display ads
        AdView mAdView = parent.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Back button click
        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backTo();
            }
        });

        // Done button click
        FrameLayout btnDone = parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Make command
                if (m_bProcessing) return;

                // Takes sizes typed without the keyboard's done action, as that action would; a
                // typed width rewrites the height field, so the typed height is put back unless
                // the ratio is kept.
                String strHeight = m_txtHeight.getText().toString();
                if (Utils.StringToInt(m_txtWidth.getText().toString()) != m_nWidth) SetWidth();
                // Example with the ratio off, a 1280x720 frame, and 640 and 500 typed: SetWidth
                // sets the width to 640 and RefreshUI writes 720 back into the height field. This
                // line restores "500", and the next line calls SetHeight, which makes the height
                // 500 and leaves the width at 640.
                if (Utils.StringToInt(strHeight) != m_nHeight && !m_bScale) m_txtHeight.setText(strHeight);
                if (Utils.StringToInt(m_txtHeight.getText().toString()) != m_nHeight) SetHeight();
                if (m_nWidth != 0 && m_nHeight != 0) MakeCommand(m_nWidth, m_nHeight);
            }
        });

        // Must happen before any job starts, so the activity's completion reaches FFMpegCompleted
        // on this fragment.
        MainActivity.m_instance.setCallback(this);

        //Init UI
        m_bProcessing = false;
        m_bScale = true;

        m_checkBox = parent.findViewById(R.id.checkBox);
        m_txtWidth = parent.findViewById(R.id.txtWidth);
        m_txtHeight = parent.findViewById(R.id.txtHeight);
        ImageView imgFrame = parent.findViewById(R.id.imgFrame);
        Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        // The decoded frame's dimensions become the initial target size.
        m_nWidth = pImage.getWidth();
        m_nHeight= pImage.getHeight();
        // The cast to float comes before the division so the ratio keeps its fraction; 1280 / 720
        // in int arithmetic would give 1.
        m_fScale = (float) m_nWidth / m_nHeight;
        imgFrame.setImageBitmap(pImage);
        // The checkbox starts checked, to match m_bScale being true.
        m_checkBox.setChecked(m_bScale);

        m_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                m_bScale = isChecked;
            }
        });

        m_txtWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's done action commits the typed width. Other actions return
                // false, so the default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetWidth();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Both text watchers are empty, so typing alone changes nothing. Values are read only on
        // the done action or the done button, and RefreshUI's setText calls set off no
        // recalculation.
        m_txtWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        m_txtHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetHeight();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        m_txtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Fills both fields with the frame's own size.
        RefreshUI();
    }

    /**
     * In order, the four parameters are the source video, a temp output name, and the width and
     * height as decimal strings; ComType.TYPE_RESIZE selects the job in the activity.
     */
    public void MakeCommand(int nWidth, int nHeight) {
        // Show progress dialog
        MainActivity.m_instance.ShowProgress();
        // Set before the job is handed over, so taps on done are ignored until FFMpegCompleted
        // clears it.
        m_bProcessing = true;

        if (nWidth != 0 && nHeight != 0) {
            MainActivity.m_instance.ShowProgress();
            String[] strParam = new String[4];
            strParam[0] = Utils.m_strVideo;
            strParam[1] = Utils.getTempVideoName();
            strParam[2] = String.format("%d", nWidth);
            strParam[3] = String.format("%d", nHeight);
            MainActivity.m_instance.ProcessVideo(ComType.TYPE_RESIZE, strParam);
        }
    }

    public void FFMpegCompleted(boolean bComplete, String error) {

        // Cleared first, so after a failure the user can press done again.
        m_bProcessing = false;

        MainActivity.m_instance.HideProgress();

        // Returns to the tool screen only when the resize succeeded and the temp output was saved.
        // Otherwise the user stays here.
        if(bComplete && Utils.saveTempVideo()) backTo();
    }

    /**
     * Example with a ratio of 1.778 and the ratio kept: a width of 1000 gives a height of
     * (int)(1000 / 1.778) = 562, since the cast truncates toward zero.
     */
    void SetWidth() {

        m_nWidth = Utils.StringToInt(m_txtWidth.getText().toString());
        if( m_bScale )
            m_nHeight = (int) (m_nWidth / m_fScale);

        RefreshUI();
    }

    /**
     * Example with a ratio of 1.778 and the ratio kept: a height of 500 gives a width of (int)(500
     * * 1.778) = 888.
     */
    void SetHeight() {

        m_nHeight = Utils.StringToInt(m_txtHeight.getText().toString());
        if( m_bScale )
            m_nWidth = (int) (m_nHeight * m_fScale);

        RefreshUI();
    }

    void RefreshUI() {

        m_txtWidth.setText(Utils.IntToString( m_nWidth ));
        m_txtHeight.setText(Utils.IntToString( m_nHeight ));
    }

    /**
     * Uses the height field's window token; both fields are in the same window, so this hides the
     * keyboard opened from either one.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_txtHeight.getWindowToken(), 0);
    }

    void backTo() {
        // After a resize the user returns to a new ToolFragment, not to the previous screen.
        MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    public void onBackPressed() {
        backTo();
    }
}
