/*
 * Immutable event pairing the endpoint with the remote stream that started; unlike the local
 * stream events, it names no call and uses the concrete VideoStream type.
 */
package app.events;

import app.call.ConferenceEndpoint;
import app.call.VideoStream;

/**
 * A remote video stream of an endpoint started.
 */
public final class RemoteVideoStreamAddedEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;
    public final VideoStream videoStream;

    public RemoteVideoStreamAddedEvent(ConferenceEndpoint endpoint, VideoStream videoStream) {
        this.endpoint = endpoint;
        this.videoStream = videoStream;
    }
}
