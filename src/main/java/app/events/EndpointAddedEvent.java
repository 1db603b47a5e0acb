/*
 * Immutable event that pairs the call with the endpoint that joined it; both references are stored
 * as given and never changed.
 */
package app.events;

import app.call.ConferenceEndpoint;
import app.api.ICall;

/**
 * A conference endpoint (or the far party) joined the call.
 */
public final class EndpointAddedEvent extends ClientEvent {
    public final ICall call;
    public final ConferenceEndpoint endpoint;

    public EndpointAddedEvent(ICall call, ConferenceEndpoint endpoint) {
        this.call = call;
        this.endpoint = endpoint;
    }
}
