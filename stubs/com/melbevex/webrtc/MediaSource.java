/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * common part of audio and video sources.
 */
package com.melbevex.webrtc;

public class MediaSource {
    public enum State {
        INITIALIZING, LIVE, ENDED, MUTED
    }

    volatile State state = State.LIVE;

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
