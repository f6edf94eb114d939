/*
 * Lets the user pick a range of the current video on a range seek bar with a preview, then
 * reverses that range in two activity jobs. MakeCommand extracts the range as numbered JPEG
 * frames, with the longer side scaled to 640 pixels. When that completes, FFMpegCompleted renames
 * the frames in reverse order and MakeCommandReverse encodes them into a temp video. m_nStep
 * tracks which job is running, and m_bProcessing freezes the range while either runs. Range values
 * run from 0 to MAX_SEEK and become milliseconds through m_nDuration * value / MAX_SEEK. A polling
 * thread pauses the preview at the range end and rewinds it to the range start.
 */
package com.it.reversevideomaker.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.ComType;
import com.it.reversevideomaker.Utils.FFMpegCallback;
import com.it.reversevideomaker.Utils.Utils;
import com.rana.rangeseekbar.OnRangeChangeListener;
import com.rana.rangeseekbar.RangeSeekbar;

import java.io.File;

public class ReverseFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback {

    /**
     * Resolution of the range seek bar. With a 20000 ms video each step is 2 ms, and position 5000
     * is 10000 ms.
     */
    int MAX_SEEK = 10000;
    boolean m_running = false, m_bProcessing;
    /**
     * Video length in ms, set in onPrepared; until then it is 0, so every range maps to 0 ms.
     */
    long m_nDuration = 0;
    /**
     * Range ends in seek bar units from 0 to MAX_SEEK, not milliseconds.
     */
    public long m_nSeekStart = 0, m_nSeekEnd = 0;

    RangeSeekbar m_rangeSeekbar;
    TextView m_txtStartTime, m_txtEndTime;
    VideoView m_video;

    /**
     * 0 while frames are being extracted and 1 once the reverse encode has started; it is reset to
     * 0 when the job ends.
     */
    int m_nStep;

    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trim, null);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {

        m_nStep = 0;
        m_bProcessing = false;
        m_nSeekStart = 0;
        // The full range is selected at the start.
        m_nSeekEnd = MAX_SEEK;

        // Registers for FFmpeg completions, which drive the two-step job in FFMpegCompleted.
        MainActivity.m_instance.setCallback(this);

        AdView mAdView = parent.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_running = false;
                backTo();
            }
        });

        FrameLayout btnDone = parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (m_bProcessing) return;

                // Pauses the preview at the range start, and clearing m_running ends the polling
                // thread before the job begins.
                completeVideo();
                m_running = false;
                MakeCommand();
            }
        });

        m_txtStartTime = parent.findViewById(R.id.txt_start);
        m_txtEndTime = parent.findViewById(R.id.txt_end);

        m_rangeSeekbar = parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue(MAX_SEEK);
        m_rangeSeekbar.setOnRangeListener(this);

        m_video = parent.findViewById(R.id.videoView);
        prepareVideo();

    }

    public void MakeCommand() {

        // The frame is used only for its ratio. A 1920x1080 frame gives 640x360, a 720x1280 frame
        // gives 360x640, and a square frame takes the else branch and gives 640x640.
        Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        int nWidth = pImage.getWidth();
        int nHeight = pImage.getHeight();
        float fScale = (float) nWidth / nHeight;
        if(nWidth > nHeight) {
            nWidth = 640;
            nHeight = (int) (nWidth / fScale);
        } else {
            nHeight = 640;
            nWidth = (int) (nHeight * fScale);
        }

        MainActivity.m_instance.ShowProgress();
        m_bProcessing = true;

        // Frames are numbered with three digits from 001 upward; RenameFrames counts and renames
        // by that same pattern.
        String strOutputVideo = Utils.OUT_FOLDER_PATH + "/output%03d.jpg";
        String[] strParam = new String[5];
        strParam[0] = Utils.m_strVideo;
        strParam[1] = strOutputVideo;
        // With a 20000 ms duration and a range of 2500..7500, the start is 5000 ms and the length
        // is 10000 ms. m_nDuration is a long, so the products are computed in long arithmetic.
        strParam[2] = Utils.getFormattedTime(m_nDuration * m_nSeekStart / MAX_SEEK);
        strParam[3] = Utils.getFormattedTime(m_nDuration * (m_nSeekEnd - m_nSeekStart) / MAX_SEEK);
        // Scale filter argument carrying the size computed above.
        strParam[4] = String.format("scale=%d:%d", nWidth, nHeight);

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_REVERSE0, strParam);
    }

    /**
     * After RenameFrames, ascending reverseNNN.jpg names hold the original frames from last to
     * first, so encoding them in order plays the range backwards.
     */
    public void MakeCommandReverse() {

        m_bProcessing = true;

        String strInputVideo = Utils.OUT_FOLDER_PATH + "/reverse%03d.jpg";
        String[] strParam = new String[5];
        strParam[0] = strInputVideo;
        strParam[1] = Utils.getTempVideoName();

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_REVERSE1, strParam);
    }

    public void FFMpegCompleted(boolean bComplete, String error) {

        // Step 0 finished the frame extraction, so the reverse encode starts next. A failure or
        // any later completion ends the job, and only a finished encode is saved.
        if (m_nStep == 0 && bComplete) {
            // Renaming must be finished before the encode starts, since the encode reads the
            // reverse names.
            RenameFrames();
            MakeCommandReverse();
            // The step advances after the second job is handed over, so the next completion takes
            // the else branch.
            m_nStep++;
        }
        else {
            m_nStep = 0;
            m_bProcessing = false;
            // The reversed frames are deleted whether or not the encode succeeded.
            RemoveFrames();
            MainActivity.m_instance.HideProgress();
            if (bComplete && Utils.saveTempVideo()) {
                Utils.saveWorkVideo();
                backTo();
            }
        }
    }

    /**
     * The first loop counts the contiguous outputNNN.jpg files from 001 up. With 3 frames, nTotal
     * is 3, and the second loop renames 001 to reverse003, 002 to reverse002 and 003 to
     * reverse001. A gap in the numbering ends both loops at the gap.
     */
    public void RenameFrames() {
        int nCount = 1;
        File currentFile = new File(String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        while (currentFile.exists()) {
            nCount++;
            currentFile = new File(String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        }

        int nTotal = nCount - 1;
        nCount = 1;
        File inputFile = new File(String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        File outputFile = new File(String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nTotal));

        while (inputFile.exists()) {
            inputFile.renameTo(outputFile);
            nCount++;
            nTotal--;
            inputFile = new File(String.format("%s/output%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
            outputFile = new File(String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nTotal));
        }
    }

    /**
     * Deletes reverse001.jpg upward, stopping at the first missing number.
     */
    void RemoveFrames() {
        int nCount = 1;
        File currentFile = new File(String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        while ( currentFile.exists() ) {
            currentFile.delete();
            nCount++;
            currentFile = new File(String.format("%s/reverse%03d.jpg", Utils.OUT_FOLDER_PATH, nCount));
        }
    }

    /**
     * Moves are ignored while a job runs. Each call handles one handle: a changed start seeks the
     * preview there and updates the start label; otherwise a changed end does the same for the
     * end. Both stored values are then updated.
     */
    public void setRangeChangeListener(View v, double min, double max) {

        if (!m_bProcessing) {
            int seekMin = (int) min;
            int seekMax = (int) max;
            if (m_nSeekStart != seekMin) {
                // Example: a 20000 ms duration and seekMin 2500 seek to 5000 ms.
                m_video.seekTo((int) (m_nDuration * seekMin / MAX_SEEK));
                m_txtStartTime.setText(Utils.getFormattedTime((int) (m_nDuration * min / MAX_SEEK)));
            } else if (m_nSeekEnd != seekMax) {
                m_video.seekTo((int) (m_nDuration * seekMax / MAX_SEEK));
                m_txtEndTime.setText(Utils.getFormattedTime((int) (m_nDuration * max / MAX_SEEK)));
            }
            m_nSeekStart = seekMin;
            m_nSeekEnd = seekMax;
        }
    }

    /**
     * Toggles playback; unlike the player screen, there is no button icon to update.
     */
    void playVideo() {
        if (m_video.isPlaying())
            m_video.pause();
        else
            m_video.start();
    }

    void prepareVideo() {

        if (m_video.isPlaying())
            m_video.seekTo(0);

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                m_running = true;
                final int duration = m_video.getDuration();
                // Kept as a long for the range arithmetic in the other methods.
                m_nDuration = mediaPlayer.getDuration();
                m_txtEndTime.setText(Utils.getFormattedTime(duration));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread. It stops the preview once the
                                    // position reaches the range end in ms, for example 15000 ms
                                    // for end 7500 on a 20000 ms video.
                                    if (m_video.isPlaying() && m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK) {
                                        completeVideo();
                                    }
                                }
                            });
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The loop ends when m_running is cleared or playback reaches the full
                            // duration.
                            if (!(m_running && m_video.getCurrentPosition() < duration)) {
                                break;
                            }
                        }
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                completeVideo();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch toggles playback and jumps to the range start; returning false lets
                // other handlers still receive the event.
                playVideo();
                m_video.seekTo((int) (m_nDuration * m_nSeekStart / MAX_SEEK));
                return false;
            }
        });

        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText(Utils.getFormattedTime(0L));
        m_txtEndTime.setText(Utils.getFormattedTime(m_video.getDuration()));
        // Starts playback, and the toggle 500 ms later pauses it if it is still playing.
        playVideo();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    void completeVideo() {
        m_video.pause();
        // Rewinds to the range start rather than to 0, so the next play covers the chosen range.
        m_video.seekTo((int) (m_nDuration * m_nSeekStart / MAX_SEEK));
    }

    void backTo() {
        // Cleared here so the polling thread ends when leaving by either the back button or the
        // back key.
        m_running = false;
        MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
    }

    public void onBackPressed() {
        backTo();
    }
}
