/*
 * Immutable event for an ended call, with its headers and a flag, all set once in the constructor.
 */
package app.events;

import app.api.ICall;
import java.util.Map;

/**
 * The call ended; answeredElsewhere when another device took it.
 */
public final class CallDisconnectedEvent extends ClientEvent {
    public final ICall call;
    /**
     * Stored as passed in, not copied.
     */
    public final Map headers;
    public final boolean answeredElsewhere;

    public CallDisconnectedEvent(ICall call, Map headers, boolean answeredElsewhere) {
        this.call = call;
        this.headers = headers;
        this.answeredElsewhere = answeredElsewhere;
    }
}
