/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * capturer of an app-supplied video source. It tells its listener and its source when it starts
 * and stops; it produces no frames itself.
 */
package com.melbevex.webrtc;

import android.content.Context;

public class CustomCapturerAndroid implements VideoCapturer {
    /** Told when capturing starts and stops. */
    public interface CustomCapturerAndroidListener {
        void onStarted();

        void onStopped();
    }

    private final CustomCapturerAndroidListener listener;
    private CapturerObserver observer;
    private boolean started;

    public CustomCapturerAndroid(CustomCapturerAndroidListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        synchronized (this) {
            if (observer == null) {
                throw new IllegalStateException("CustomCapturerAndroid must be initialized before startCapture");
            }
            if (started) {
                return;
            }
            started = true;
            observer.onCapturerStarted(true);
        }
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void stopCapture() {
        synchronized (this) {
            if (!started) {
                return;
            }
            started = false;
            observer.onCapturerStopped();
        }
        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
