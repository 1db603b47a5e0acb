/*
 * Base of the reply and event types. The manager builds each subclass with the source it resolved
 * and the seq and type it read from the payload.
 */
package app.messenger;

import app.events.EventSource;

/**
 * What every messenger reply or pushed event carries: the action it belongs to, its sequence
 * number and its type as the chat service sent them. The fields are transient so that an event
 * sent as a request payload carries only its own fields.
 */
public class MessengerEvent {
    public final transient EventSource eventSource;
    public final transient long token;
    public final transient int type;

    /**
     * token and type are 0 when the payload lacked a numeric seq or type.
     */
    public MessengerEvent(EventSource eventSource, long token, int type) {
        this.eventSource = eventSource;
        this.token = token;
        this.type = type;
    }
}
