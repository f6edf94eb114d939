package com.it.reversevideomaker.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The main screen: choose a video to work on, or open the saved videos.
 */
public class MainFragment extends BaseFragment
{
    /**
     * onActivityResult compares against this code, so results of any other request are ignored.
     */
    static final int REQUEST_VIDEO = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, REQUEST_VIDEO);
            }
        });

        view.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( requestCode != REQUEST_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null )
            return;

        try
        {
            // This is set before the screen is replaced, so ToolFragment's setup can read it.
            Utils.m_strVideo = getVideoPath(data.getData());
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 1, false);
        }
        catch (IOException e)
        {
            MainActivity.m_instance.ShowErrorMessage();
        }
    }

    /**
     * FFmpeg reads files, so a file:// video is used where it is and any other one is copied into
     * the work folder first.
     */
    String getVideoPath(Uri uri) throws IOException
    {
        if ( "file".equals(uri.getScheme()) )
            return uri.getPath();

        // Every non-file uri is copied to this same input.mp4, so picking another video overwrites
        // the last copy.
        String strPath = String.format("%s/input.mp4", Utils.OUT_FOLDER_PATH);
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(strPath);
        try
        {
            byte[] buffer = new byte[65536];
            int nRead;
            // read returns -1 at the end of the stream, which ends the loop; a 64 KiB buffer moves
            // the data in chunks.
            while ( (nRead = in.read(buffer)) > 0 )
                out.write(buffer, 0, nRead);
        }
        finally
        {
            // Running in finally closes the streams on a failed copy as well; the IOException
            // still reaches onActivityResult, which shows the error.
            in.close();
            out.close();
        }
        return strPath;
    }

    @Override
    public void onBackPressed()
    {
        MainActivity.m_instance.replaceFragment(new HomeSuggestionExit(), 1, false);
    }
}
