/*
 * Same shape as RemoteVideoStreamAddedEvent, for a remote stream that stopped: an endpoint plus a
 * VideoStream, no call reference, both fixed at construction.
 */
package app.events;

import app.call.ConferenceEndpoint;
import app.call.VideoStream;

/**
 * A remote video stream of an endpoint stopped.
 */
public final class RemoteVideoStreamRemovedEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;
    public final VideoStream videoStream;

    public RemoteVideoStreamRemovedEvent(ConferenceEndpoint endpoint, VideoStream videoStream) {
        this.endpoint = endpoint;
        this.videoStream = videoStream;
    }
}
