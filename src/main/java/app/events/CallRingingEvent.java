/*
 * Immutable event pairing the ringing call with the headers that came with it, both stored as
 * given.
 */
package app.events;

import app.api.ICall;
import java.util.Map;

/**
 * The far end is ringing.
 */
public final class CallRingingEvent extends ClientEvent {
    public final ICall call;
    public final Map headers;

    public CallRingingEvent(ICall call, Map headers) {
        this.call = call;
        this.headers = headers;
    }
}
