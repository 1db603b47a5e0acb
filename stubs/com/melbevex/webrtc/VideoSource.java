/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a video
 * source fed by a capturer through its observer; captured frames go to the tracks made from it.
 */
package com.melbevex.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    final boolean isScreencast;
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            state = success ? State.LIVE : State.ENDED;
        }

        @Override
        public void onCapturerStopped() {
            state = State.MUTED;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (state == State.ENDED) {
                return;
            }
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
        state = State.INITIALIZING;
    }

    /** The observer a capturer reports to. */
    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    @Override
    public void dispose() {
        tracks.clear();
        super.dispose();
    }
}
