package app.audio;

import android.media.projection.MediaProjection;

import com.melbevex.sdk.internal.Log2;

/**
 * Logs the end of the screen projection.
 */
public final class ScreenCaptureObserver extends MediaProjection.Callback {
    @Override
    public void onStop() {
        Log2.info("VoxScreenCapturer: media projection stopped");
    }
}
