/*
 * Immutable event carrying only the endpoint whose details changed; it holds no old or new values
 * of its own.
 */
package app.events;

import app.call.ConferenceEndpoint;

/**
 * An endpoint's name, user name or SIP URI changed.
 */
public final class EndpointInfoUpdatedEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;

    public EndpointInfoUpdatedEvent(ConferenceEndpoint endpoint) {
        this.endpoint = endpoint;
    }
}
