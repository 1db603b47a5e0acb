/*
 * Carries a Participant payload alongside the source, token and type handled by the MessengerEvent
 * superclass.
 */
package app.messenger;

import app.events.EventSource;

public final class MessageEvent extends MessengerEvent {
    public final Participant message;

    public MessageEvent(EventSource eventSource, long token, int type, Participant message) {
        super(eventSource, token, type);
        this.message = message;
    }
}
