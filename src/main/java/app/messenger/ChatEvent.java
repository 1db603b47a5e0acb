/*
 * MessengerEvent subclass adding one Message; source, token and type go unchanged to the
 * superclass constructor.
 */
package app.messenger;

import app.events.EventSource;

/**
 * A message sent, edited or removed in a conversation.
 */
public final class ChatEvent extends MessengerEvent {
    public final Message message;

    public ChatEvent(EventSource eventSource, long token, int type, Message message) {
        super(eventSource, token, type);
        this.message = message;
    }
}
