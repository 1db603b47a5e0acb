/*
 * A MessengerEvent carrying a mutable read flag, which is false until a caller sets it.
 */
package app.messenger;

import app.events.EventSource;

public final class ReadStatusEvent extends MessengerEvent {
    public boolean read;

    public ReadStatusEvent(EventSource eventSource, long token, int type) {
        super(eventSource, token, type);
    }
}
