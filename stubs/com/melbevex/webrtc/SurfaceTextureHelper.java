/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * texture a capturer would draw into, bound to an EGL context. It holds no texture.
 */
package com.melbevex.webrtc;

public class SurfaceTextureHelper {
    private final String threadName;
    private final EglBase.Context sharedContext;
    private boolean disposed;

    private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        this.threadName = threadName;
        this.sharedContext = sharedContext;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName, sharedContext);
    }

    public synchronized void dispose() {
        if (!disposed) {
            disposed = true;
            Logging.log(Logging.Severity.LS_VERBOSE, "SurfaceTextureHelper: ", "dispose: " + threadName);
        }
    }
}
