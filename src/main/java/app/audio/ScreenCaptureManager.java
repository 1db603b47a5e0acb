/*
 * A lazily made, synchronized singleton whose context, capturer, texture helper and source fields
 * start null and are set and read by other code; the lock covers only getInstance, not those
 * fields.
 */
package app.audio;

import android.content.Context;

import com.melbevex.webrtc.ScreenCapturerAndroid;
import com.melbevex.webrtc.SurfaceTextureHelper;
import com.melbevex.webrtc.VideoSource;

/**
 * The one screen capturer the calls share, with its source and texture helper.
 */
public final class ScreenCaptureManager {
    private static ScreenCaptureManager instance;

    public Context context;
    public ScreenCapturerAndroid capturer;
    public SurfaceTextureHelper surfaceTextureHelper;
    public VideoSource videoSource;

    public static synchronized ScreenCaptureManager getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureManager();
        }
        return instance;
    }
}
