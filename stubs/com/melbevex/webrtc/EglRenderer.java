/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a
 * renderer bound to an EGL context. It counts the frames it is given and draws nothing.
 */
package com.melbevex.webrtc;

import android.graphics.Bitmap;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class EglRenderer implements VideoSink {
    /** Would receive a picture of rendered frames. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    protected final String name;
    private final CopyOnWriteArrayList<FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private EglBase.Context eglContext;
    private int[] configAttributes;
    private volatile boolean mirror;
    private volatile long framesReceived;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes) {
        e(this, sharedContext, configAttributes);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public synchronized void release() {
        Logging.log(Logging.Severity.LS_INFO, name + ": ", "Releasing. Frames received: " + framesReceived);
        eglContext = null;
        configAttributes = null;
        frameListeners.clear();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (this) {
            if (eglContext == null) {
                return;
            }
            framesReceived++;
        }
    }

    /** Binds the renderer to the shared context (the render thread's init step). */
    public static void e(EglRenderer renderer, EglBase.Context sharedContext, int[] configAttributes) {
        synchronized (renderer) {
            renderer.eglContext = sharedContext;
            renderer.configAttributes = configAttributes;
        }
        Logging.log(Logging.Severity.LS_INFO, renderer.name + ": ", "Initializing EglRenderer");
    }

    /** Drops a frame listener and opens the latch the caller waits on (the render thread's step). */
    public static void a(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        latch.countDown();
        renderer.frameListeners.remove(listener);
    }
}
