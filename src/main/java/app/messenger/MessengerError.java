/*
 * Holds one failed request. The manager builds it from an onError reply and passes it on together
 * with the request's handler.
 */
package app.messenger;

import app.events.EventSource;

/**
 * A failed messenger request: its action, the error code (the service's, or 10000 for a refused
 * typing call, 10002 for no reply, 10003 after logout) and the description.
 */
public final class MessengerError {
    public final EventSource action;
    /**
     * 0 when the onError payload had no numeric code.
     */
    public final int code;
    public final String message;

    public MessengerError(EventSource action, int code, String message) {
        this.action = action;
        this.code = code;
        this.message = message;
    }
}
