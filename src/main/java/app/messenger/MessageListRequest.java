/*
 * A MessengerEvent whose start time, end time and item list are public mutable fields that begin
 * as 0, 0 and null.
 */
package app.messenger;

import app.events.EventSource;
import java.util.List;

public final class MessageListRequest extends MessengerEvent {
    public long endTime;
    public long startTime;
    public List items;

    public MessageListRequest(EventSource eventSource, long token, int type) {
        super(eventSource, token, type);
    }
}
