package com.it.reversevideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.it.reversevideomaker.Fragment.GalleryFragment;
import com.it.reversevideomaker.Utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh start of the app, real videos made by Debian's ffmpeg, and
 * waiting while the app's background work runs.
 */
public class AppHost {

    /**
     * Empties the work folder, as on a device where the app has never run.
     */
    public static void clearWorkFolder() {
        // listFiles gives null when the folder does not exist. Only files are removed, because
        // File.delete leaves a non-empty subfolder.
        File[] files = new File(Utils.OUT_FOLDER_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes BaseFragment.isNetworkAvailable return false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Starts the app as a new process would; offline with no kept list it opens MainFragment.
     */
    public static MainActivity start() {
        // Static fields can keep a value set by an earlier test.
        GalleryFragment.m_bShow = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void idle() {
        // Advances the paused main looper's clock by 20 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Runs the main looper until the condition holds, giving worker threads and FFmpeg time.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 rounds of 20 ms, about a minute, before the assertion fails.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs a program and returns what it printed; fails when it fails.
     */
    public static byte[] run(String... command) throws IOException, InterruptedException {
        // Error output is discarded so a full error pipe cannot stall the program.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            // Read to the end before waitFor, because a program that fills its output pipe would
            // otherwise wait forever for a reader.
            in.transferTo(out);
        }
        assertTrue(String.join(" ", command), process.waitFor() == 0);
        return out.toByteArray();
    }

    /**
     * Makes a video from an ffmpeg lavfi graph, e.g. "testsrc=size=320x240:rate=10:duration=2".
     */
    public static String makeVideo(String name, String graph) throws IOException, InterruptedException {
        String path = new File(System.getProperty("java.io.tmpdir"), name).getPath();
        // Uses the same pixel format as the app's reverse encode.
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", graph, "-pix_fmt", "yuv420p", path);
        return path;
    }

    /**
     * The video's width and height, by ffprobe.
     */
    public static String size(String video) throws IOException, InterruptedException {
        // Prints the size in the form "320x240".
        return new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", video)).trim();
    }

    /**
     * The strongest channel of the video's average colour at the given second: 'r', 'g' or 'b'.
     */
    public static char colorAt(String video, double second) throws IOException, InterruptedException {
        // scale=1:1 averages the frame into one pixel, given as three rgb24 bytes.
        byte[] rgb = run("ffmpeg", "-nostdin", "-ss", String.valueOf(second), "-i", video, "-frames:v", "1",
                "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // Java bytes are signed, so without the mask 200 reads as -56.
        int r = rgb[0] & 0xff, g = rgb[1] & 0xff, b = rgb[2] & 0xff;
        // Ties go to the later channel: 200,200,10 gives 'g'.
        return r > g && r > b ? 'r' : g > b ? 'g' : 'b';
    }
}
