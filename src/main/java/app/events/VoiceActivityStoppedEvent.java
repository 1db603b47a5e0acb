/*
 * Immutable counterpart of VoiceActivityStartedEvent, carrying only the endpoint that went quiet.
 */
package app.events;

import app.call.ConferenceEndpoint;

/**
 * An endpoint stopped speaking.
 */
public final class VoiceActivityStoppedEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;

    public VoiceActivityStoppedEvent(ConferenceEndpoint endpoint) {
        this.endpoint = endpoint;
    }
}
