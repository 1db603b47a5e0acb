/*
 * Carries a connected call and its gateway headers as one immutable event, both fixed at
 * construction.
 */
package app.events;

import app.api.ICall;
import java.util.Map;

/**
 * The call is connected; headers come from the gateway's connected message.
 */
public final class CallConnectedEvent extends ClientEvent {
    public final ICall call;
    /**
     * Stored as passed in, not copied.
     */
    public final Map headers;

    public CallConnectedEvent(ICall call, Map headers) {
        this.call = call;
        this.headers = headers;
    }
}
