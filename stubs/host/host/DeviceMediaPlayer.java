package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The device's media player in the Robolectric host: Robolectric's ShadowMediaPlayer, told the
 * real duration of each video file that Debian's ffprobe can read. A file it cannot read fails
 * in setDataSource, as on a device.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        int duration = probeDuration(path);
        if (duration >= 0) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        }
        super.setDataSource(path);
    }

    /**
     * The file's duration in milliseconds, or -1 when ffprobe cannot read it.
     */
    static int probeDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration", "-of", "csv=p=0", path).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            if (process.waitFor() != 0) {
                return -1;
            }
            return (int) Math.round(Double.parseDouble(output) * 1000);
        } catch (IOException | NumberFormatException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
