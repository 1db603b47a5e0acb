/*
 * Immutable event carrying only the endpoint that left; unlike EndpointAddedEvent it holds no call
 * reference.
 */
package app.events;

import app.call.ConferenceEndpoint;

/**
 * An endpoint left the call.
 */
public final class EndpointRemovedEvent extends ClientEvent {
    public final ConferenceEndpoint endpoint;

    public EndpointRemovedEvent(ConferenceEndpoint endpoint) {
        this.endpoint = endpoint;
    }
}
