/*
 * Robolectric tests of picking a video on the main screen and the tool screen it opens, plus the
 * pick and openTool helpers that the resize, crop and reverse tests reuse. pick answers
 * MainFragment's content request with a chosen URI. openTool first renders a clip with
 * AppHost.makeVideo, serves it under a content URI and waits until the video view has a duration.
 * The tests then check the saved frame, play state, total time and back navigation, and the error
 * path for a file that is not a video.
 */
package com.it.reversevideomaker.Fragment;

import static com.it.reversevideomaker.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.it.reversevideomaker.AppHost;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolFragmentTest {

    MainActivity activity;

    @Before
    public void startOffline() {
        AppHost.clearWorkFolder();
        AppHost.goOffline();
        activity = AppHost.start();
    }

    /**
     * Picks the file through MainFragment's picker, as a device returns it.
     */
    static void pick(MainActivity activity, Uri uri) {
        activity.findViewById(R.id.btn_choose).performClick();
        // Robolectric records the activity started for result; its intent is read back here and
        // answered below.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());
        // Returns RESULT_OK with the URI as data, as a device's picker would, then idles so the
        // app handles the result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        AppHost.idle();
    }

    /**
     * Picks a new 320x240 video of the given length and waits until the tool screen plays it.
     */
    public static MainActivity openTool(MainActivity activity, String graph) throws Exception {
        String video = AppHost.makeVideo("picked.mp4", graph);
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // The content resolver shadow hands back the rendered file's bytes whenever the app opens
        // this URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(video));
        pick(activity, uri);
        final VideoView view = (VideoView) activity.findViewById(R.id.videoView);
        // The duration appears only after the host video view has prepared the file, so this wait
        // marks the tool screen as ready.
        AppHost.idleUntil(() -> view.getDuration() > 0);
        return activity;
    }

    @Test
    public void pickedVideoOpensToolScreenWithItsFrameAndPlays() throws Exception {
        openTool(activity, "testsrc=size=320x240:rate=10:duration=2");

        assertTrue(shown(activity) instanceof ToolFragment);
        assertTrue(new File(Utils.m_strVideo).exists());
        BitmapFactory.Options frame = new BitmapFactory.Options();
        // Decodes only the frame image's size, not its pixels.
        frame.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Utils.m_strFrame, frame);
        assertEquals(320, frame.outWidth);
        assertEquals(240, frame.outHeight);

        // Started, then paused after 500 ms; a tap plays it again
        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        AppHost.idleUntil(() -> !video.isPlaying());
        Button play = (Button) activity.findViewById(R.id.btn_play);
        play.performClick();
        assertTrue(video.isPlaying());
        // While playing, the play button's background is the pause drawable.
        assertEquals(R.drawable.btn_video_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        // Total time of the two-second clip.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.txt_totaltime)).getText().toString());

        activity.onBackPressed();
        AppHost.idle();
        // Back leaves the tool screen for MainFragment.
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void fileThatIsNoVideoShowsTheError() throws Exception {
        // A plain text file in the JVM's temporary folder, picked by a file URI instead of a
        // content URI.
        File text = new File(System.getProperty("java.io.tmpdir"), "notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a video");
        }
        pick(activity, Uri.fromFile(text));

        // The path is still taken as the current video, but the error toast shows and no frame
        // file is written.
        assertEquals(text.getPath(), Utils.m_strVideo);
        assertEquals(activity.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Utils.m_strFrame).exists());
    }
}
