/*
 * Robolectric tests of the gallery screen over a work folder seeded before each test. The setup
 * makes two one-second videos with ffmpeg and copies them into the work folder with empty
 * thumbnail files. It then writes a data.db index naming both, starts the app offline and clicks
 * the gallery button, so every test begins on GalleryFragment. A cell's icon opens a popup menu,
 * whose item listener the tests call directly; the cell's top area plays the video. The tests
 * check the listed rows, delete, share, playback, and where back leads.
 */
package com.it.reversevideomaker.Fragment;

import static com.it.reversevideomaker.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.PopupMenu;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    static final String WORK = Utils.OUT_FOLDER_PATH;
    MainActivity activity;

    /**
     * Two saved videos in the index, as an earlier run of the app left them; then the app starts.
     */
    @Before
    public void startWithTwoSavedVideos() throws Exception {
        AppHost.clearWorkFolder();
        for (String name : new String[]{"first", "second"}) {
            Files.copy(Paths.get(AppHost.makeVideo(name + ".mp4", "testsrc=size=160x120:rate=10:duration=1")),
                    Paths.get(WORK, name + ".mp4"));
            new File(WORK, "thumb_" + name + ".jpg").createNewFile();
        }
        try (FileWriter index = new FileWriter(WORK + "/data.db")) {
            // Entries are joined by # and the fields of an entry by &, in the order file, date
            // text, length text, thumbnail; listsTheSavedVideos reads the date and length back
            // from the second cell.
            index.write(WORK + "/first.mp4&12/01/2026 09:00:00&00:01&" + WORK + "/thumb_first.jpg#"
                    + WORK + "/second.mp4&12/02/2026 10:00:00&00:01&" + WORK + "/thumb_second.jpg\n\n\n\n");
        }
        // Offline with no kept list, AppHost.start lands on MainFragment, whose gallery button is
        // clicked next.
        AppHost.goOffline();
        activity = AppHost.start();
        activity.findViewById(R.id.btn_gallery).performClick();
        AppHost.idle();
    }

    GridView grid() {
        return (GridView) activity.findViewById(R.id.grid_gallery);
    }

    PopupMenu menuOf(int cell) {
        grid().getChildAt(cell).findViewById(R.id.img_icon).performClick();
        // The icon click shows a popup; the shadow hands back the most recent one shown.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    void choose(PopupMenu menu, int item) {
        // Calls the menu's registered listener with the item found by id, as a tap on that item
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void listsTheSavedVideos() {
        assertEquals(2, grid().getCount());
        assertEquals("12/02/2026 10:00:00", ((TextView) grid().getChildAt(1).findViewById(R.id.txtDate)).getText().toString());
        assertEquals("00:01", ((TextView) grid().getChildAt(1).findViewById(R.id.txtLength)).getText().toString());
    }

    @Test
    public void confirmedDeleteRemovesTheFilesAndTheEntry() {
        choose(menuOf(0), R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        assertFalse(new File(WORK, "first.mp4").exists());
        assertFalse(new File(WORK, "thumb_first.jpg").exists());
        assertEquals(1, grid().getCount());
        // Reloading the index from disk shows that the entry was removed from data.db too, not
        // only from the grid.
        Utils.initWorkspace();
        assertEquals(1, Utils.m_videos.size());
        assertEquals(WORK + "/second.mp4", Utils.m_videos.get(0).strFile);
    }

    @Test
    public void shareSendsThatVideo() {
        choose(menuOf(1), R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(WORK, "second.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapPlaysThatVideoAndBackReturnsToTheGallery() throws Exception {
        grid().getChildAt(1).findViewById(R.id.top_relative).performClick();
        AppHost.idle();

        assertTrue(shown(activity) instanceof PlayerFragment);
        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        assertEquals(WORK + "/second.mp4", shadowOf(video).getVideoPath());
        // A duration of 1000 ms, matching the one-second video, shows playback has loaded;
        // idleUntil gives it time.
        AppHost.idleUntil(() -> video.getDuration() == 1000);
        assertTrue(video.isPlaying());
        PlayerFragment player = (PlayerFragment) shown(activity);

        activity.onBackPressed();
        AppHost.idle();
        assertTrue(shown(activity) instanceof GalleryFragment);
        // Leaving the player must stop the video and clear the fragment's running flag.
        assertFalse(video.isPlaying());
        assertFalse(player.m_running);
    }

    @Test
    public void backGoesWhereTheGalleryWasOpenedFrom() throws Exception {
        // After AppHost.start m_bShow is false, so back from this gallery goes to MainFragment.
        activity.onBackPressed();
        AppHost.idle();
        assertTrue(shown(activity) instanceof MainFragment);

        ToolFragmentTest.openTool(activity, "testsrc=size=160x120:rate=10:duration=1");
        // This gallery is opened from the tool screen, so back now must return to ToolFragment,
        // which depends on m_bShow being set by that path.
        activity.findViewById(R.id.btn_list).performClick();
        AppHost.idle();
        assertTrue(shown(activity) instanceof GalleryFragment);
        activity.onBackPressed();
        AppHost.idle();
        assertTrue(shown(activity) instanceof ToolFragment);
    }
}
