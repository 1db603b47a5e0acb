/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * receiving half of a transceiver and its remote track, which gets no media.
 */
package com.melbevex.webrtc;

import java.util.UUID;

/**
 * Pairs the track it was given with a random UUID id.
 */
public class RtpReceiver {
    private final String id = UUID.randomUUID().toString();
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
