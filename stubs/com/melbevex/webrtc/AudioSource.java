/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a
 * microphone source with its processing constraints. It records nothing.
 */
package com.melbevex.webrtc;

public class AudioSource extends MediaSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
