/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a frame
 * producer that reports to its source's CapturerObserver.
 */
package com.melbevex.webrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void dispose();

    boolean isScreencast();
}
