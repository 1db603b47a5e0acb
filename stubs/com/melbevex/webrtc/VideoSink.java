/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a
 * receiver of video frames (a renderer).
 */
package com.melbevex.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
