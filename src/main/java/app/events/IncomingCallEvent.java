/*
 * Immutable event for an incoming call: the call, whether it offers video, and the gateway
 * headers, all fixed at construction.
 */
package app.events;

import app.api.ICall;
import java.util.Map;

/**
 * A call from the gateway waits to be answered.
 */
public final class IncomingCallEvent extends ClientEvent {
    public final ICall call;
    public final boolean video;
    public final Map headers;

    public IncomingCallEvent(ICall call, boolean video, Map headers) {
        this.call = call;
        this.video = video;
        this.headers = headers;
    }
}
