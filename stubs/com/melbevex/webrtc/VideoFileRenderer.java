/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a sink
 * that would write frames to a file. It counts them and writes nothing.
 */
package com.melbevex.webrtc;

public class VideoFileRenderer implements VideoSink {
    private long framesWritten;
    private boolean released;

    @Override
    public void onFrame(VideoFrame frame) {
        frame.retain();
        d(this, frame.getBuffer().toI420(), frame);
    }

    public synchronized void release() {
        released = true;
        Logging.log(Logging.Severity.LS_INFO, "VideoFileRenderer: ", "Video written to disk as frames: " + framesWritten);
    }

    /** Takes one frame (the writer thread's step) and releases it and its I420 buffer. */
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        synchronized (renderer) {
            if (!renderer.released) {
                renderer.framesWritten++;
            }
        }
        if (buffer != null) {
            buffer.release();
        }
        if (frame != null) {
            frame.release();
        }
    }
}
