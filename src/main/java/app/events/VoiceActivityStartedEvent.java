/*
 * Immutable event carrying only the endpoint that began speaking; it names no call and no level.
 */
package app.events;

import app.call.ConferenceEndpoint;

/**
 * An endpoint started speaking.
 */
public final class VoiceActivityStartedEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;

    public VoiceActivityStartedEvent(ConferenceEndpoint endpoint) {
        this.endpoint = endpoint;
    }
}
