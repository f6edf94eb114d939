/*
 * Plays the working video whose path is copied from Utils.m_strVideo in onCreate, and sends taps
 * on to the main screen, the gallery or the reverse, resize and crop screens. setupFragment binds
 * every view and listener, then calls Utils.prepareFrame. Only when that call returns true does
 * initFragment prepare the VideoView and start playback. Once the player is prepared, a background
 * thread posts the current position to the time label and seek bar every 30 ms while m_running
 * stays true. Each way out of the screen clears m_running first, which ends that thread.
 */
package com.it.reversevideomaker.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.Utils;

/**
 * Screen that plays the current working video and opens the reverse, resize and crop tools on it.
 */
public class ToolFragment extends BaseFragment
{
    VideoView m_video;
    Button m_btnPlay;
    TextView m_txtPlayTime;
    TextView m_txtTotalTime;
    SeekBar m_seekbar;

    /**
     * Copied once in onCreate, so a later change to Utils.m_strVideo is not seen by this instance.
     */
    String m_strVideoPath;

    /**
     * Set true in onPrepared and read by the progress thread after each sleep; setting it false
     * makes that thread exit on its next check.
     */
    boolean m_running = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_strVideoPath = Utils.m_strVideo;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container,savedInstanceState);
        return inflater.inflate(R.layout.fragment_tool, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setupFragment(view);
    }


    void setupFragment(View parent)
    {
        // Clears the gallery flag that the list button sets to true just before it opens
        // GalleryFragment.
        if (GalleryFragment.m_bShow){
            GalleryFragment.m_bShow = false;
        }
        AdView mAdView = parent.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Back button
        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_running = false;

                backTo();
            }
        });

        // List button
        ImageView btnList = parent.findViewById(R.id.btn_list);
        btnList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_running = false;

                GalleryFragment.m_bShow = true;
                MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
            }
        });

        // Reverse button
        LinearLayout btnReverse = parent.findViewById(R.id.btn_trim);
        btnReverse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GotoWork(new ReverseFragment());
            }
        });

        // Resize button
        LinearLayout btnResize = parent.findViewById(R.id.btn_resize);
        btnResize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GotoWork(new ResizeFragment());
            }
        });

        // Crop Button
        LinearLayout btnCrop = parent.findViewById(R.id.btn_crop);
        btnCrop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GotoWork(new CropFragment());
            }
        });

        // Video
        m_video = parent.findViewById(R.id.videoView);

        // Play button
        m_btnPlay = parent.findViewById(R.id.btn_play);
        m_btnPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                playVideo();
            }
        });

        // Playback time and seek bar
        m_txtPlayTime = parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = parent.findViewById(R.id.txt_totaltime);
        m_seekbar = parent.findViewById(R.id.progress_play);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags by the user seek the video; the progress thread's setProgress calls
                // arrive with fromUser false, so they do not feed back into seekTo.
                if ( fromUser )
                {
                    m_video.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        // prepareFrame returns false only when an exception escapes it; in that case the error
        // message is shown and the video is never loaded or played.
        if ( Utils.prepareFrame(m_strVideoPath) )
            initFragment();
        else
            MainActivity.m_instance.ShowErrorMessage();
    }

    /**
     * prepareVideo must run first so the listeners and path are in place, and playVideo then finds
     * the view not playing and calls start. The delayed call toggles again: if playback is running
     * 500 ms later it pauses, leaving the opening frames on screen with the play icon; otherwise
     * it calls start.
     */
    void initFragment()
    {
        prepareVideo(m_strVideoPath);
        playVideo();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                playVideo();
            }
        }, 500);
    }

    /**
     * Stops the progress thread before the tool screen replaces this one, so it stops posting into
     * this fragment's views.
     */
    public void GotoWork(BaseFragment fragment)
    {
        m_running = false;

        MainActivity.m_instance.replaceFragment(fragment, 1, false);
    }

    /**
     * Listeners are attached before setVideoPath so they are already set when preparation
     * finishes.
     */
    void prepareVideo(String strFilePath)
    {
        // A video that is already playing is rewound to the start before the new path is loaded.
        if ( m_video.isPlaying() )
            m_video.seekTo(0);

        // Update play time and seek bar while playback is running
        m_video.setOnPreparedListener( new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Must be true before the thread starts, or the loop would break after its first
                // update.
                m_running = true;

                int duration = m_video.getDuration();
                // The seek bar works in milliseconds: a 90,000 ms video gets max 90000, and
                // progress is set from getCurrentPosition in the same unit.
                m_seekbar.setMax(mp.getDuration());
                m_txtTotalTime.setText(Utils.getFormattedTime(duration));

                new Thread(new Runnable()
                {
                    public void run()
                    {
                        while (true)
                        {
                            // Views may only be touched on the UI thread, so each update is posted
                            // to it rather than set from this worker thread.
                            m_txtPlayTime.post( new Runnable()
                            {
                                public void run()
                                {
                                    m_txtPlayTime.setText(Utils.getFormattedTime(m_video.getCurrentPosition()));
                                    m_seekbar.setProgress(m_video.getCurrentPosition());
                                }
                            });

                            try
                            {
                                Thread.sleep(30);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }

                            // The flag is checked after the post and the sleep, so the thread
                            // always posts at least one update and exits up to about 30 ms after
                            // m_running turns false.
                            if ( !m_running )
                                break;
                        }
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                completeVideo();
            }
        });


        m_video.setVideoPath(strFilePath);

        // onPrepared sets this label again from the prepared player's duration.
        m_txtTotalTime.setText(Utils.getFormattedTime(m_video.getDuration()));
    }

    /**
     * Toggles between pause and start and swaps the button image to show the action the next tap
     * will take.
     */
    void playVideo()
    {
        if ( m_video.isPlaying() )
        {
            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
        }
        else
        {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }
    }

    /**
     * Rewinds to the start and shows the play icon; the progress thread keeps running, so the time
     * label returns to 00:00.
     */
    void completeVideo()
    {
        m_video.seekTo(0);
        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
    }

    /**
     * Shared exit path for the back button and onBackPressed: it stops the progress thread, then
     * shows MainFragment.
     */
    void backTo()
    {
        m_running = false;

        MainActivity.m_instance.replaceFragment(new MainFragment(), 2, false);
    }

    @Override
    public void onBackPressed()
    {
        backTo();
    }

}
