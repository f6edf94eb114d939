/*
 * Robolectric tests of the resize and crop screens reached from the tool screen, each run on a
 * freshly picked 320x240 clip whose left half is red and right half blue. Before each test the
 * work folder is cleared, the app goes offline and ToolFragmentTest.openTool picks the clip. Each
 * test then opens a screen, edits sizes or drags the crop rectangle, and taps Done through done(),
 * which expects one progress dialog and then a return to ToolFragment. Results are checked on
 * Utils.m_strVideo, the current video path, through AppHost's size and colour probes.
 */
package com.it.reversevideomaker.Fragment;

import static com.it.reversevideomaker.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.VideoView;

import com.it.reversevideomaker.AppHost;
import com.it.reversevideomaker.Crop.CropImageView;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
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
public class ResizeCropTest {

    /**
     * 320x240, its left half red and its right half blue.
     */
    static final String HALVES = "color=c=red:s=160x240:r=10:d=2[a];color=c=blue:s=160x240:r=10:d=2[b];[a][b]hstack[out0]";

    /**
     * Activity of the running app, rebuilt by openTool before each test and used by every helper
     * and test.
     */
    MainActivity activity;

    @Before
    public void openTool() throws Exception {
        AppHost.clearWorkFolder();
        AppHost.goOffline();
        // openTool returns only once the video view reports the clip's duration, so every test
        // starts on a tool screen with the clip loaded.
        activity = ToolFragmentTest.openTool(AppHost.start(), HALVES);
    }

    /**
     * Types the value and then sends the keyboard's Done action, so the field's editor-action
     * handling runs as after a real entry; resizeTakesASizeTypedWithoutTheKeyboardsDone covers
     * setText alone.
     */
    static void enter(EditText field, String value) {
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps Done, checks that one progress dialog shows while FFmpeg runs, and waits for the tool
     * screen.
     */
    void done() throws Exception {
        // Counting the dialogs first lets the check below demand exactly one new dialog, already
        // shown right after the click.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.lay_bottom).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // The wait ends once ToolFragment is the shown fragment, and by then the progress dialog
        // must be dismissed.
        AppHost.idleUntil(() -> shown(activity) instanceof ToolFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resizeMakesTheEnteredSizeTheCurrentVideo() throws Exception {
        activity.findViewById(R.id.btn_resize).performClick();
        AppHost.idle();
        // The fields start at the current video's size, 320x240.
        assertEquals("320", text(R.id.txtWidth));
        assertEquals("240", text(R.id.txtHeight));

        enter((EditText) activity.findViewById(R.id.txtWidth), "160");
        // With the checkbox still ticked, the height follows the width at 320:240, so 160 gives
        // 160 * 240 / 320 = 120.
        assertEquals("120", text(R.id.txtHeight));
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(false);
        // Unticked, a new height leaves the width at 160, so the video is stretched to 160x100
        // instead of kept at 4:3.
        enter((EditText) activity.findViewById(R.id.txtHeight), "100");
        assertEquals("160", text(R.id.txtWidth));

        done();
        // The resized file becomes the current video, work.mp4 in the output folder.
        assertEquals(Utils.OUT_FOLDER_PATH + "/work.mp4", Utils.m_strVideo);
        assertEquals("160x100", AppHost.size(Utils.m_strVideo));
    }

    @Test
    public void resizeToAnOddSizeKeepsItAndThePlayerPlaysIt() throws Exception {
        activity.findViewById(R.id.btn_resize).performClick();
        AppHost.idle();
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(false);
        // Both sides are odd; the checks below expect 175x131 kept exactly as entered and the
        // player to load the result.
        enter((EditText) activity.findViewById(R.id.txtWidth), "175");
        enter((EditText) activity.findViewById(R.id.txtHeight), "131");

        done();
        assertEquals("175x131", AppHost.size(Utils.m_strVideo));
        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        // The host's video view sets a duration only after it has prepared the file, so this
        // passes only for a file it can read.
        AppHost.idleUntil(() -> video.getDuration() > 0);
    }

    @Test
    public void resizeTakesASizeTypedWithoutTheKeyboardsDone() throws Exception {
        activity.findViewById(R.id.btn_resize).performClick();
        AppHost.idle();
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(false);
        ((EditText) activity.findViewById(R.id.txtWidth)).setText("200");
        ((EditText) activity.findViewById(R.id.txtHeight)).setText("100");

        done();
        assertEquals("200x100", AppHost.size(Utils.m_strVideo));
    }

    @Test
    public void resizeWithAZeroEntryStartsNothing() {
        activity.findViewById(R.id.btn_resize).performClick();
        AppHost.idle();
        // A zero width is refused: Done opens no progress dialog and the resize screen stays
        // shown.
        enter((EditText) activity.findViewById(R.id.txtWidth), "0");
        int dialogs = ShadowDialog.getShownDialogs().size();

        activity.findViewById(R.id.lay_bottom).performClick();
        AppHost.idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(shown(activity) instanceof ResizeFragment);
    }

    @Test
    public void cropKeepsTheDraggedRectangle() throws Exception {
        activity.findViewById(R.id.btn_crop).performClick();
        AppHost.idle();
        CropImageView crop = (CropImageView) activity.findViewById(R.id.CropWindow);
        // The starting rectangle sits 40 pixels in from the left and right edges and 30 from the
        // top and bottom, a 240x180 area centred on the picture.
        assertEquals(new Rect(40, 30, 280, 210), crop.getCropRect());

        // The picture is fitted into the view and centred; touches are in view pixels
        float scale = Math.min(crop.getWidth() / 320f, crop.getHeight() / 240f);
        float left = (crop.getWidth() - 320 * scale) / 2, top = (crop.getHeight() - 240 * scale) / 2;
        // Grabs the rectangle's middle at (160, 120) and drags it 100 to the right; the right edge
        // would reach 380, so the move is cut to 40, giving (80, 30, 320, 210).
        float[][] moveRight = {{160, 120}, {260, 120}};
        // Grabs the top-left corner, now at (80, 30), and pulls it to (200, 50), leaving the right
        // and bottom edges in place.
        float[][] topLeftCorner = {{80, 30}, {200, 50}};
        for (float[][] drag : new float[][][]{moveRight, topLeftCorner}) {
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    left + drag[0][0] * scale, top + drag[0][1] * scale, 0));
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE,
                    left + drag[1][0] * scale, top + drag[1][1] * scale, 0));
        }
        // Moved right by 100, stopped by the picture's edge at 40; then the corner dragged in
        assertEquals(new Rect(200, 50, 320, 210), crop.getCropRect());

        done();
        // 120x160 is the final rectangle's width 320 - 200 by its height 210 - 50; the area lies
        // wholly in the blue right half, hence 'b'.
        assertEquals("120x160", AppHost.size(Utils.m_strVideo));
        assertEquals('b', AppHost.colorAt(Utils.m_strVideo, 0.5));
    }

    @Test
    public void aFailedCropKeepsTheScreenAndTheCurrentVideo() throws Exception {
        activity.findViewById(R.id.btn_crop).performClick();
        AppHost.idle();
        // Deleting the current file makes the crop encode fail on its input.
        String current = Utils.m_strVideo;
        assertTrue(new File(current).delete());

        activity.findViewById(R.id.lay_bottom).performClick();
        // Waits for the progress dialog to close rather than for a screen change, since a failure
        // leaves the crop screen shown.
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(activity) instanceof CropFragment);
        // After the failure the current video path is unchanged.
        assertEquals(current, Utils.m_strVideo);
    }
}
