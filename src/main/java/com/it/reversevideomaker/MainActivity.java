package com.it.reversevideomaker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.it.reversevideomaker.Fragment.BaseFragment;
import com.it.reversevideomaker.Fragment.HomeSuggestion;
import com.it.reversevideomaker.ProgressBar.ACProgressBaseDialog;
import com.it.reversevideomaker.Utils.ComType;
import com.it.reversevideomaker.Utils.FFMpegCallback;
import com.it.reversevideomaker.Utils.Utils;

import java.io.IOException;

/**
 * The app's only activity: it swaps the screens in R.id.fragment_container and runs the FFmpeg
 * jobs they ask for.
 */
public class MainActivity extends FragmentActivity
{
    /**
     * Set in onCreate, so after a recreate it points at the new activity.
     */
    public static MainActivity m_instance;

    /**
     * Frames per second of the reverse job's frames, both when they are extracted and encoded.
     */
    static final String FRAME_RATE = "25";

    FFMpegCallback m_callback;
    Dialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_instance = this;
        setContentView(R.layout.activity_main);

        // Runs before the first screen is shown.
        Utils.initWorkspace();
        // On a recreate, the fragment manager restores the shown screen; replacing it here would
        // reset it.
        if ( savedInstanceState == null )
            replaceFragment(new HomeSuggestion(), 1, false);
    }

    /**
     * Shows the fragment in place of the current screen; nType tells the direction (1 forward, 2
     * back), which is not animated.
     */
    public void replaceFragment(BaseFragment fragment, int nType, boolean bAddToBackStack)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if ( bAddToBackStack )
            transaction.addToBackStack(null);
        // Allowed after the state is saved, as when a job ends in the background. Such a change
        // may be lost if the activity is then restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The callback is told when the next ProcessVideo job ends.
     */
    public void setCallback(FFMpegCallback callback)
    {
        m_callback = callback;
    }

    /**
     * Shows the progress dialog unless it is already up, so a second call adds no dialog.
     */
    public void ShowProgress()
    {
        if ( m_progressDialog != null )
            return;

        m_progressDialog = new ACProgressBaseDialog(this) {};
        m_progressDialog.setContentView(R.layout.progress_loader_new);
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
    }

    public void HideProgress()
    {
        if ( m_progressDialog == null )
            return;

        m_progressDialog.dismiss();
        m_progressDialog = null;
    }

    public void ShowErrorMessage()
    {
        Toast.makeText(this, R.string.error_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the FFmpeg job of the given ComType on a worker thread, then tells the callback on the
     * main thread. The params are those each caller documents, the output file always second.
     * The reverse and resize encodes are MPEG-4, which keeps any width and height, odd ones too.
     */
    public void ProcessVideo(int nType, final String[] params)
    {
        // -ss and -t before -i limit what is read from the input. Frames are taken at FRAME_RATE
        // and encoded again at it in REVERSE1, so 50 frames give 2 seconds both ways.
        final String[] command;
        if ( nType == ComType.TYPE_REVERSE0 )
            // video, frame pattern, start, length, scale filter
            command = new String[]{"-y", "-ss", params[2], "-t", params[3], "-i", params[0],
                    "-vf", params[4], "-r", FRAME_RATE, "-q:v", "2", params[1]};
        else if ( nType == ComType.TYPE_REVERSE1 )
            // frame pattern, video
            command = new String[]{"-y", "-framerate", FRAME_RATE, "-i", params[0],
                    "-pix_fmt", "yuv420p", "-c:v", "mpeg4", "-q:v", "2", params[1]};
        else if ( nType == ComType.TYPE_RESIZE )
            // video, output, width, height
            command = new String[]{"-y", "-i", params[0], "-vf",
                    String.format("scale=%s:%s", params[2], params[3]),
                    "-c:v", "mpeg4", "-q:v", "2", params[1]};
        else
            // TYPE_CROP: video, output, width, height, x, y
            command = new String[]{"-y", "-i", params[0], "-vf",
                    String.format("crop=%s:%s:%s:%s", params[2], params[3], params[4], params[5]), params[1]};

        // FFmpeg.execute blocks until the job ends, so it runs off the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final int nResult = FFmpeg.execute(command);
                // m_callback is read when the job ends, so it is the callback set last, not the
                // one set when the job started.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The error toast comes first; the callback is told either way, along with
                        // the output path.
                        if ( nResult != 0 )
                            ShowErrorMessage();
                        m_callback.FFMpegCompleted(nResult == 0, params[1]);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the video's first frame to strFrame as a JPEG before it returns; throws when FFmpeg
     * cannot make one, e.g. for a file that is not a video.
     */
    public static void VideoThumb(String strVideo, String strFrame) throws IOException
    {
        // Runs on the calling thread and blocks until FFmpeg ends. -y overwrites an earlier frame.
        int nResult = FFmpeg.execute(new String[]{"-y", "-i", strVideo, "-frames:v", "1", strFrame});
        if ( nResult != 0 )
            throw new IOException("FFmpeg made no frame of " + strVideo);
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Each screen decides what back does; any other fragment gets the default.
        if ( fragment instanceof BaseFragment )
            ((BaseFragment) fragment).onBackPressed();
        else
            super.onBackPressed();
    }
}
