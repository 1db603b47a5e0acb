/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * screen-sharing capturer. It starts no media projection and captures nothing; starting twice or
 * using it after dispose throws IllegalStateException.
 */
package com.melbevex.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private Context context;
    private CapturerObserver observer;
    private boolean started;
    private boolean disposed;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback, Context context) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
        this.context = context;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        checkNotDisposed();
        if (capturerObserver == null) {
            throw new IllegalStateException("capturerObserver not set.");
        }
        if (applicationContext != null) {
            context = applicationContext;
        }
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        checkNotDisposed();
        if (observer == null) {
            throw new IllegalStateException("ScreenCapturerAndroid must be initialized before startCapture");
        }
        if (started) {
            throw new IllegalStateException("ScreenCapturerAndroid is already started");
        }
        Logging.log(Logging.Severity.LS_INFO, "ScreenCapturerAndroid: ", "startCapture: " + width + "x" + height + "@" + framerate
                + (mediaProjectionPermissionResultData == null ? ", no projection permission data" : ""));
        started = true;
        observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        synchronized (this) {
            checkNotDisposed();
            if (!started) {
                return;
            }
            started = false;
            observer.onCapturerStopped();
        }
        if (mediaProjectionCallback != null) {
            mediaProjectionCallback.onStop();
        }
    }

    @Override
    public void dispose() {
        synchronized (this) {
            disposed = true;
            started = false;
        }
    }

    @Override
    public boolean isScreencast() {
        return true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("capturer is disposed.");
        }
    }
}
