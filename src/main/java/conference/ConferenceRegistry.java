/*
 * Keeps a call's endpoints in a list that starts with one endpoint under the local endpoint id and
 * is searched by id; every endpoint uses the call's executor.
 */
package conference;

import app.call.CallSession;
import app.call.ConferenceEndpoint;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The endpoints of a call. A one-to-one call has the far party under the call id (the local
 * endpoint id); a conference adds and removes endpoints from re-INVITE causes.
 */
public final class ConferenceRegistry {
    public final CallSession call;
    public final Object localEndpointId;
    public final ExecutorService executor;
    /**
     * Copy-on-write, so findEndpoint iterates a snapshot while endpoints are added or removed.
     */
    public final CopyOnWriteArrayList endpoints = new CopyOnWriteArrayList();

    public ConferenceRegistry(CallSession call, String localEndpointId) {
        this.call = call;
        this.localEndpointId = localEndpointId;
        this.executor = call.executor;
        ConferenceEndpoint endpoint = new ConferenceEndpoint(localEndpointId, null, null, 1, this.executor);
        // The back-link is set before the endpoint is listed.
        endpoint.registry = this;
        this.endpoints.add(endpoint);
    }

    public final ConferenceEndpoint findEndpoint(String id) {
        for (Object endpoint : this.endpoints) {
            // The first match by equals wins; findEndpoint(null) returns null, since equals(null)
            // is false.
            if (((ConferenceEndpoint) endpoint).id.equals(id)) {
                return (ConferenceEndpoint) endpoint;
            }
        }
        return null;
    }

    public final String logPrefix() {
        return "Conference[" + this.localEndpointId + "]: ";
    }
}
