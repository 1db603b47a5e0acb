/*
 * Only logs when the media projection stops; it releases nothing and changes no state.
 */
package app.audio;

import android.media.projection.MediaProjection;

import com.melbevex.sdk.internal.Logger;

/**
 * Logs the end of the screen projection.
 */
public final class ScreenCaptureObserver extends MediaProjection.Callback {
    @Override
    public void onStop() {
        Logger.info("VoxScreenCapturer: media projection stopped");
    }
}
