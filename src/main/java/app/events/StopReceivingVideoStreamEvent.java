/*
 * Immutable event naming the endpoint and stream whose video stopped, plus a reason value.
 */
package app.events;

import app.call.ConferenceEndpoint;
import app.call.VideoStream;

/**
 * Video of an endpoint's stream is no longer received, for reason.
 */
public final class StopReceivingVideoStreamEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;
    public final VideoStream videoStream;
    /**
     * Typed as Enum rather than ReceiveStopReason, so any enum constant fits; receivers must check
     * its type before casting.
     */
    public final Enum reason;

    public StopReceivingVideoStreamEvent(ConferenceEndpoint endpoint, VideoStream videoStream, Enum reason) {
        this.endpoint = endpoint;
        this.videoStream = videoStream;
        this.reason = reason;
    }
}
