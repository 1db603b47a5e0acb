/*
 * Video counterpart of NoAudioReceiveEvent: the same level and endpoint fields, with a
 * RemoteVideoTrack in place of the audio track, all stored as given.
 */
package app.events;

import app.call.ConferenceEndpoint;
import app.call.RemoteVideoTrack;
import app.api.CallStats;

/**
 * Quality issue: no video received on a remote track.
 */
public final class NoVideoReceiveEvent extends ClientEvent {
    public final CallStats level;
    public final RemoteVideoTrack track;
    public final ConferenceEndpoint endpoint;

    public NoVideoReceiveEvent(CallStats level, RemoteVideoTrack track, ConferenceEndpoint endpoint) {
        this.level = level;
        this.track = track;
        this.endpoint = endpoint;
    }
}
