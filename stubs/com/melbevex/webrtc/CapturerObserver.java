/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): what a
 * capturer reports to its video source.
 */
package com.melbevex.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
