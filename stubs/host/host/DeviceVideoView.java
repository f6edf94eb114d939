package host;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The device's video view in the Robolectric host: Robolectric's ShadowVideoView, which plays
 * nothing, made to prepare the video it is given like a device does: right after setVideoPath
 * the main looper gets the video's real duration and the view's OnPreparedListener is called
 * with a prepared media player (DeviceMediaPlayer). A file that cannot be read is never prepared.
 */
@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoPath(final String path) {
        super.setVideoPath(path);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(path);
                    player.prepare();
                } catch (Exception e) {
                    // An unreadable file is dropped silently here, while a device's VideoView
                    // calls its OnErrorListener.
                    return;
                }
                setDuration(player.getDuration());
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(player);
                }
            }
        });
    }
}
