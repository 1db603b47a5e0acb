/*
 * Immutable event naming the endpoint and stream whose video resumed; it is the counterpart of
 * StopReceivingVideoStreamEvent but carries no reason.
 */
package app.events;

import app.call.ConferenceEndpoint;
import app.call.VideoStream;

/**
 * Video of an endpoint's stream is received again.
 */
public final class StartReceivingVideoStreamEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;
    public final VideoStream videoStream;

    public StartReceivingVideoStreamEvent(ConferenceEndpoint endpoint, VideoStream videoStream) {
        this.endpoint = endpoint;
        this.videoStream = videoStream;
    }
}
