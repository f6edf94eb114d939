/*
 * Robolectric tests of the reverse screen: a generated clip is picked, the trim button opens
 * ReverseFragment, the range seek bar is dragged with real touch events, and Done reverses the
 * chosen range. The success test checks the shown start and end times, the progress dialog, and
 * the saved entry as read back by Utils.initWorkspace, down to its size and colours. The failure
 * test checks that a failed encode saves nothing and leaves the screen ready for a second Done.
 */
package com.it.reversevideomaker.Fragment;

import static com.it.reversevideomaker.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.it.reversevideomaker.AppHost;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.ContentInfo;
import com.it.reversevideomaker.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReverseFragmentTest {

    /**
     * Four seconds: red, green, blue, then red again.
     */
    static final String COLOURS = "color=c=red:s=352x288:r=10:d=1[a];color=c=lime:s=352x288:r=10:d=1[b];"
            + "color=c=blue:s=352x288:r=10:d=1[c];color=c=red:s=352x288:r=10:d=1[d];[a][b][c][d]concat=n=4[out0]";

    @Before
    public void clear() {
        AppHost.clearWorkFolder();
    }

    /**
     * Drags the thumb that sits at fromValue to toValue, on the seek bar's 0..10000 scale.
     */
    static void drag(View seekbar, double fromValue, double toValue) {
        // pad equals RangeSeekbar's THUMB_RADIUS, the inset at each end of the bar, and the bar is
        // taken to run over 0..10000; a value v lands at 16 + v / 10000 * (width - 32), the same x
        // that toX draws it at.
        float pad = 16, y = seekbar.getHeight() / 2f;
        float from = (float) (pad + fromValue / 10000 * (seekbar.getWidth() - 2 * pad));
        float to = (float) (pad + toValue / 10000 * (seekbar.getWidth() - 2 * pad));
        // The DOWN picks the thumb nearest the touch, the MOVE carries it to the target, and the
        // UP only ends the gesture.
        seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void reversesTheDraggedRangeAndSavesItToTheGallery() throws Exception {
        AppHost.goOffline();
        MainActivity activity = ToolFragmentTest.openTool(AppHost.start(), COLOURS);
        activity.findViewById(R.id.btn_trim).performClick();
        // Waits for both the seek bar and a known duration, so the drags below act on a laid-out
        // bar for a loaded clip.
        AppHost.idleUntil(() -> activity.findViewById(R.id.rangeSeekBar) != null
                && ((ReverseFragment) shown(activity)).m_nDuration > 0);

        // The second to the fourth quarter of four seconds: from 00:01, two seconds long
        View seekbar = activity.findViewById(R.id.rangeSeekBar);
        // A touch at or below the minimum always grabs the left thumb, which moves to 2500, a
        // quarter of four seconds.
        drag(seekbar, 0, 2500);
        // At 10000 the right thumb is nearer (distance 0 against 7500), so it moves to 7500, the
        // three-second mark.
        drag(seekbar, 10000, 7500);
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.txt_start)).getText().toString());
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.txt_end)).getText().toString());

        activity.findViewById(R.id.lay_bottom).performClick();
        // The progress dialog is already showing right after the click.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.idleUntil(() -> shown(activity) instanceof ToolFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The new entry, read back as after a restart
        Utils.initWorkspace();
        assertEquals(1, Utils.m_videos.size());
        ContentInfo saved = Utils.m_videos.get(0);
        assertEquals(Utils.m_strVideo, saved.strFile);
        assertEquals("00:02", saved.strDuration);
        assertTrue(new File(saved.strThumb).exists());
        // 352x288 scaled to a width of 640 gives a height of 288 * 640 / 352 = 523.6, asserted as
        // 523.
        assertEquals("640x523", AppHost.size(saved.strFile));
        // The reversed range from one to three seconds plays the blue second first and the green
        // second last, so 0.3 reads blue and 1.7 green.
        assertEquals('b', AppHost.colorAt(saved.strFile, 0.3));
        assertEquals('g', AppHost.colorAt(saved.strFile, 1.7));
        assertFalse(new File(Utils.OUT_FOLDER_PATH, "reverse001.jpg").exists());
    }

    @Test
    public void aFailedReverseSavesNothingAndTheNextDoneReverses() throws Exception {
        // Two seconds of picture, red then green, under four seconds of sound
        AppHost.goOffline();
        MainActivity activity = ToolFragmentTest.openTool(AppHost.start(),
                "color=c=red:s=160x120:r=10:d=1[a];color=c=lime:s=160x120:r=10:d=1[b];[a][b]concat=n=2[out0];sine=d=4[out1]");
        activity.findViewById(R.id.btn_trim).performClick();
        AppHost.idleUntil(() -> activity.findViewById(R.id.rangeSeekBar) != null
                && ((ReverseFragment) shown(activity)).m_nDuration > 0);

        // From 00:02 on there are no frames, so the encode fails
        View seekbar = activity.findViewById(R.id.rangeSeekBar);
        // Moves the start to 5000, the two-second mark of the four-second file.
        drag(seekbar, 0, 5000);
        activity.findViewById(R.id.lay_bottom).performClick();
        // A failed encode still closes the dialog, so the test waits for that rather than for a
        // screen change.
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(activity) instanceof ReverseFragment);
        assertEquals(0, Utils.m_videos.size());

        // A touch at 5000 equals the minimum, so it grabs the left thumb again and returns it to
        // 0, selecting the whole clip.
        drag(seekbar, 5000, 0);
        activity.findViewById(R.id.lay_bottom).performClick();
        AppHost.idleUntil(() -> shown(activity) instanceof ToolFragment);
        assertEquals(1, Utils.m_videos.size());
        assertEquals("00:02", Utils.m_videos.get(0).strDuration);
        // Reversed, the green second comes first, so 0.5 reads green.
        assertEquals('g', AppHost.colorAt(Utils.m_videos.get(0).strFile, 0.5));
    }
}
