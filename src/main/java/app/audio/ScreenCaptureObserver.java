package app.audio;

import android.media.projection.MediaProjection;

import com.melbevex.sdk.internal.r_2;

/**
 * Logs the end of the screen projection.
 */
public final class ScreenCaptureObserver extends MediaProjection.Callback {
    @Override
    public void onStop() {
        r_2.c("VoxScreenCapturer: media projection stopped");
    }
}
