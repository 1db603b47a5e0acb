/*
 * Holds the parts of a custom video source as public fields for other code to set and read:
 * capturer, surface texture helper, frame rate, use count and WebRTC VideoSource. As a capturer
 * listener it only logs start and stop.
 */
package app.audio;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.CustomCapturerAndroid;
import com.melbevex.webrtc.SurfaceTextureHelper;
import com.melbevex.webrtc.VideoSource;

import app.hardware.VideoSourceObserver;

public final class CustomVideoSource implements VideoSourceObserver, CustomCapturerAndroid.CustomCapturerAndroidListener {
    public CustomCapturerAndroid capturer;
    public int frameRate;
    public SurfaceTextureHelper surfaceTextureHelper;
    public int useCount;
    public VideoSource videoSource;

    @Override
    public final void onStarted() {
        Logger.info("CustomVideoSource: onStarted");
    }

    @Override
    public final void onStopped() {
        Logger.info("CustomVideoSource: onStopped");
    }
}
