/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a video
 * frame, its buffer, rotation and time stamp, counted by retain/release.
 */
package com.melbevex.webrtc;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();

        void retain();

        void release();
    }

    public interface I420Buffer extends Buffer {
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        if (rotation % 90 != 0) {
            throw new IllegalArgumentException("rotation must be a multiple of 90");
        }
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
