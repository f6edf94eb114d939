/*
 * Tests of the HomeSuggestion start screen, which lists suggested apps, and of its exit variant.
 * Some tests start a local SuggestionServer at the app's url string so the fetch gets its list.
 * Others go offline with a list stored beforehand by AppSession.setAdd. The tests check that the
 * entry for this app is left out and that the served JSON is kept. They also cover rows opening an
 * installed app or a store link, the continue and exit paths, a fetch ending after recreation, and
 * favourites and the kept list not overwriting each other.
 */
package com.it.reversevideomaker.Fragment;

import static com.it.reversevideomaker.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.it.reversevideomaker.AppHost;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.AppSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.SuggestionServer;

@RunWith(RobolectricTestRunner.class)
public class HomeSuggestionTest {

    /**
     * Three entries, one with this app's own package as app_id; the screens are expected to show
     * the other two.
     */
    static final String KEPT = "[{\"id\":\"1\",\"app_id\":\"com.example.quicknotes\",\"name\":\"Quick Notes\",\"icon\":\"notes.png\"},"
            + "{\"id\":\"2\",\"app_id\":\"com.it.reversevideomaker\",\"name\":\"This app\",\"icon\":\"reverse.png\"},"
            + "{\"id\":\"3\",\"app_id\":\"com.example.weathertoday\",\"name\":\"Weather Today\",\"icon\":\"weather.png\"}]";

    @Before
    public void clear() {
        AppHost.clearWorkFolder();
    }

    static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_suggestion);
    }

    /**
     * findViewHolderForAdapterPosition gives a holder only for rows the RecyclerView has laid out.
     */
    static TextView row(MainActivity activity, int position, int id) {
        return (TextView) list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The continue row; the list's rows use its id too, so it is found as the view after the
     * "see more" link.
     */
    static View continueRow(MainActivity activity) {
        View more = activity.findViewById(R.id.tv_more_app);
        ViewGroup screen = (ViewGroup) more.getParent();
        // The continue row is the sibling right after the see-more link in the same parent.
        return screen.getChildAt(screen.indexOfChild(more) + 1);
    }

    @Test
    public void listsTheServedAppsWithoutThisOneAndKeepsThem() throws Exception {
        SuggestionServer.start(RuntimeEnvironment.getApplication().getString(R.string.url));
        MainActivity activity = AppHost.start();

        // The adapter is set once the fetch ends, so waiting for it waits for the network round
        // trip.
        AppHost.idleUntil(() -> list(activity).getAdapter() != null);
        // A ProgressDialog was shown for the fetch and is dismissed by the time the list is
        // filled.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals("Quick Notes", row(activity, 0, R.id.tv_class_name).getText().toString());
        assertEquals("Weather Today", row(activity, 1, R.id.tv_class_name).getText().toString());
        assertEquals("Music Box", row(activity, 2, R.id.tv_class_name).getText().toString());
        assertEquals("Install", row(activity, 2, R.id.tv_button).getText().toString());
        // The kept copy must equal the served file with its line breaks removed, which later
        // offline starts rely on.
        String served = new String(Files.readAllBytes(Paths.get("stubs/server/apps.json"))).replace("\n", "");
        assertEquals(served, new AppSession(activity).getAdd());

        activity.findViewById(R.id.tv_more_app).performClick();
        // The see-more link opens the see_more_app_link string as the started intent's data.
        assertEquals(activity.getString(R.string.see_more_app_link),
                shadowOf(activity).getNextStartedActivity().getDataString());
        continueRow(activity).performClick();
        AppHost.idle();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void offlineShowsTheKeptList() {
        // Stored before start, so the offline start finds a kept list and stays on HomeSuggestion.
        new AppSession(RuntimeEnvironment.getApplication()).setAdd(KEPT);
        AppHost.goOffline();
        MainActivity activity = AppHost.start();

        assertTrue(shown(activity) instanceof HomeSuggestion);
        // Two of KEPT's three entries, the one for this app left out.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Weather Today", row(activity, 1, R.id.tv_class_name).getText().toString());
    }

    @Test
    public void offlineWithNothingKeptOpensTheMainScreen() {
        AppHost.goOffline();
        // Offline with nothing kept, the app goes straight to MainFragment.
        assertTrue(shown(AppHost.start()) instanceof MainFragment);
    }

    @Test
    public void rowTapLaunchesAnInstalledAppElseOpensItsStoreLink() {
        ComponentName notes = new ComponentName("com.example.quicknotes", "com.example.quicknotes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity for quicknotes in the shadow package manager makes that app count as
        // installed, so its button reads Open and a row tap starts that component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);
        new AppSession(RuntimeEnvironment.getApplication()).setAdd(KEPT);
        AppHost.goOffline();
        MainActivity activity = AppHost.start();

        assertEquals("Open", row(activity, 0, R.id.tv_button).getText().toString());
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(notes, shadowOf(activity).getNextStartedActivity().getComponent());

        // weathertoday is not installed, so its button opens app_link_url followed by its package
        // id.
        row(activity, 1, R.id.tv_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.app_link_url) + "com.example.weathertoday", store.getDataString());
    }

    @Test
    public void exitScreenNoReturnsToTheMainScreen() {
        new AppSession(RuntimeEnvironment.getApplication()).setAdd(KEPT);
        AppHost.goOffline();
        MainActivity activity = AppHost.start();
        continueRow(activity).performClick();
        AppHost.idle();

        // Back on MainFragment goes to HomeSuggestionExit, which also shows the kept list; tv_no
        // leads back to MainFragment.
        activity.onBackPressed();
        AppHost.idle();
        assertTrue(shown(activity) instanceof HomeSuggestionExit);
        assertEquals(2, list(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.tv_no).performClick();
        AppHost.idle();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    /**
     * Runs the fetches queued so far, each on its own thread as AsyncTask would, then the looper.
     */
    static void runFetches(List<Runnable> fetches) throws InterruptedException {
        for (Runnable fetch : new ArrayList<>(fetches)) {
            Thread thread = new Thread(fetch);
            thread.start();
            // Each thread is joined before the next starts, so all queued fetches have ended
            // before the looper runs their results.
            thread.join();
        }
        // Cleared so the next call does not run the same fetches again.
        fetches.clear();
        AppHost.idle();
    }

    @Test
    public void aFetchEndingAfterARotationLeavesTheNewScreensList() throws Exception {
        SuggestionServer.start(RuntimeEnvironment.getApplication().getString(R.string.url));
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is queued in this list instead of run, so the test decides when each
        // fetch ends.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // The fetch begun by the first activity ends only after recreation, and the new screen
        // must still get the three rows.
        controller.recreate();
        runFetches(fetches);
        assertEquals(3, list(controller.get()).getAdapter().getItemCount());

        continueRow(controller.get()).performClick();
        AppHost.idle();
        controller.get().onBackPressed();
        AppHost.idle();
        // Recreated again while HomeSuggestionExit is shown; the fetch ending afterwards must fill
        // that screen's list.
        controller.recreate();
        runFetches(fetches);
        assertTrue(shown(controller.get()) instanceof HomeSuggestionExit);
        assertEquals(3, list(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void favouritesKeepTheOtherValues() {
        AppSession session = new AppSession(RuntimeEnvironment.getApplication());
        // Removing from an empty favourite set must not fail; the calls around setAdd check that
        // the kept list survives and only id 2 stays a favourite.
        session.removeFavIds("1");
        session.setAdd(KEPT);
        session.setFavIds("1");
        session.setFavIds("2");
        session.removeFavIds("1");

        assertEquals(KEPT, session.getAdd());
        assertEquals(Collections.singleton("2"), session.getFavIds());
    }
}
