/*
 * Holds a Payload as an immutable event and formats it in toString.
 */
package app.event;

import app.payload.Payload;

public final class Event {
    public final Object payload;

    public Event(Payload payLoad) {
        this.payload = payLoad;
    }

    @Override
    public final String toString() {
        return String.format("Event{type: %s, payload: %s}", Payload.class, this.payload);
    }
}
