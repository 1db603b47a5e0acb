/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): an audio
 * track. Nothing is recorded or played.
 */
package com.melbevex.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
