/*
 * Immutable quality-issue event identifying the silent remote audio track and the endpoint it
 * belongs to, together with the issue's level. All three references are stored as given.
 */
package app.events;

import app.call.ConferenceEndpoint;
import app.call.RemoteAudioTrack;
import app.api.CallStats;

/**
 * Quality issue: no audio received on a remote track.
 */
public final class NoAudioReceiveEvent extends ClientEvent {
    public final CallStats level;
    public final RemoteAudioTrack track;
    public final ConferenceEndpoint endpoint;

    public NoAudioReceiveEvent(CallStats level, RemoteAudioTrack track, ConferenceEndpoint endpoint) {
        this.level = level;
        this.track = track;
        this.endpoint = endpoint;
    }
}
