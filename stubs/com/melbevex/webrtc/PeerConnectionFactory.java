/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): makes
 * peer connections, sources and tracks. No audio or video engine is behind them.
 */
package com.melbevex.webrtc;

/**
 * Every create method returns null once dispose has set the flag, and createVideoTrack also adds
 * the new track to its source's track list.
 */
public class PeerConnectionFactory {
    private boolean disposed;

    public PeerConnectionFactory() {
    }

    /** A new peer connection; null once the factory is disposed. */
    public synchronized PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        if (disposed || observer == null) {
            return null;
        }
        return new PeerConnection(configuration, observer);
    }

    public synchronized AudioSource createAudioSource(MediaConstraints constraints) {
        return disposed ? null : new AudioSource(constraints);
    }

    public synchronized AudioTrack createAudioTrack(String id, AudioSource source) {
        return disposed || source == null ? null : new AudioTrack(id);
    }

    /** A video source for a camera or custom capturer, or for screen sharing. */
    public synchronized VideoSource createVideoSource(boolean isScreencast) {
        return disposed ? null : new VideoSource(isScreencast);
    }

    /** A video track that gets the frames of the source. */
    public synchronized VideoTrack createVideoTrack(String id, VideoSource source) {
        if (disposed || source == null) {
            return null;
        }
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public synchronized void dispose() {
        disposed = true;
    }
}
