/*
 * Plays one gallery video, chosen by an index from the fragment arguments, with a play/pause
 * button, elapsed and total time labels and a seek bar. Once the view exists, setupFragment binds
 * the widgets, prepareVideo loads the file and registers the player listeners, and playVideo
 * starts playback. When the player is prepared, a background thread polls the position about every
 * 30 ms and posts label and seek bar updates to the UI thread until m_running turns false. The
 * back button and onBackPressed both clear m_running, pause and go back to the gallery screen.
 */
package com.it.reversevideomaker.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.Utils;

public class PlayerFragment extends BaseFragment {

    VideoView m_video;
    Button m_btnPlay;
    TextView m_txtPlayTime, m_txtTotalTime;
    SeekBar m_seekbar;
    /**
     * Shared with the polling thread: set true when the player is prepared and cleared on leaving.
     * The thread checks it only after each sleep, so one more update may be posted after it is
     * cleared.
     */
    boolean m_running = false;

    /**
     * Index into Utils.m_videos; it stays 0 when no arguments are given, so the first video is
     * played.
     */
    int m_nVideoIndex;

    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get information from bundle
        m_nVideoIndex = 0;
        if(getArguments() != null) {
            // Bundle.getInt yields 0 when the key is absent, which gives the same default as
            // above.
            m_nVideoIndex = getArguments().getInt(Utils.m_keygalleryIndex);
        }

    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_player, null);

    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // setupFragment needs the inflated view, so it runs here rather than in onCreate.
        setupFragment(view);
    }

    void setupFragment(View parent) {

        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag first lets the polling thread leave its loop after its current
                // sleep.
                m_running = false;
                if(m_video.isPlaying()) m_video.pause();
                backTo();
            }
        });

        m_video = parent.findViewById(R.id.videoView);
        m_btnPlay = parent.findViewById(R.id.btn_play);
        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });

        m_txtPlayTime = parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = parent.findViewById(R.id.txt_totaltime);
        m_seekbar = parent.findViewById(R.id.progress_play);

        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The polling thread's setProgress calls arrive with
                // fromUser false, so they never seek the video to where it already is.
                if (fromUser) m_video.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //Start play video
        prepareVideo(Utils.m_videos.get(m_nVideoIndex).strFile);
        // playVideo toggles; the newly loaded video is not playing, so this call starts it and
        // shows the pause icon.
        playVideo();
    }

    void prepareVideo(String strFilePath) {

        // A video that is already playing is rewound before the new path is set.
        if(m_video.isPlaying())
            m_video.seekTo(0);

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                // Set before the thread starts, so its first check after the sleep does not end
                // the loop.
                m_running = true;
                final int duration = m_video.getDuration();
                // The seek bar range is the duration in milliseconds, so getCurrentPosition can be
                // used directly as progress.
                m_seekbar.setMax(mediaPlayer.getDuration());
                m_txtTotalTime.setText(Utils.getFormattedTime(duration));
                // A new thread is started on each prepare. It touches views only through post,
                // because views must be changed on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while(true) {
                            m_txtPlayTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    m_txtPlayTime.setText(Utils.getFormattedTime(m_video.getCurrentPosition()));
                                    m_seekbar.setProgress(m_video.getCurrentPosition());
                                }
                            });
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e){
                                e.printStackTrace();
                            }

                            if(!m_running) break;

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
        m_video.setVideoPath(strFilePath);
        // The label is written again in onPrepared once the player reports its duration.
        m_txtTotalTime.setText(Utils.getFormattedTime(m_video.getDuration()));
    }

    /**
     * Toggles playback and swaps the button background so it shows the action of the next tap: the
     * pause icon while playing, the play icon while paused.
     */
    void playVideo() {

        if(m_video.isPlaying()) {
            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
        }
        else {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }

    }

    /**
     * Rewinds to 0 and shows the play icon; playback stays stopped until the button is tapped
     * again.
     */
    void completeVideo() {

        m_video.seekTo(0);
        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
    }

    void backTo() {
        MainActivity.m_instance.replaceFragment(new GalleryFragment(), 2, false);
    }

    /**
     * Takes the same steps as the back button, so the polling thread also ends here.
     */
    public void onBackPressed() {
        m_running = false;
        if(m_video.isPlaying()) m_video.pause();
        backTo();
    }
}
