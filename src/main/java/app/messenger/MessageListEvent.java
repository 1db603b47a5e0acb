/*
 * Carries an item list with the source, token and type kept by MessengerEvent; the list reference
 * is stored as given.
 */
package app.messenger;

import app.events.EventSource;
import java.util.ArrayList;
import java.util.List;

public final class MessageListEvent extends MessengerEvent {
    public final List items;

    public MessageListEvent(EventSource eventSource, long token, int type, ArrayList items) {
        super(eventSource, token, type);
        this.items = items;
    }
}
