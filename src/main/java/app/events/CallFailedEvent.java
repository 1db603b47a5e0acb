/*
 * Bundles a failed call with the gateway's failure details into one immutable event, every field
 * set once in the constructor.
 */
package app.events;

import app.api.ICall;
import java.util.Map;

/**
 * The call failed with the gateway's code, description and headers.
 */
public final class CallFailedEvent extends ClientEvent {
    public final ICall call;
    /**
     * Passed through unchanged; nothing here checks its range.
     */
    public final int code;
    public final String description;
    public final Map headers;

    public CallFailedEvent(ICall call, int code, String description, Map headers) {
        this.call = call;
        this.code = code;
        this.description = description;
        this.headers = headers;
    }
}
