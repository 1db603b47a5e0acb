/*
 * Pushes a map of values as a success event to the event sink currently held by an
 * EventStreamHandler.
 */
package app.bridge2;

import java.util.HashMap;
import java.util.Map;

public final class MapSuccessTask implements Runnable {
    public final int kind;
    public final EventStreamHandler pending;
    public final Map values;
    
    public MapSuccessTask(EventStreamHandler pending, HashMap values, int kind) {
        this.kind = kind;
        this.pending = pending;
        this.values = values;
    }
    
    
    @Override
    public final void run() {
        switch (kind) {
            // The sink is read when the task runs, so onListen must have set it and onCancel must
            // not have cleared it since, or this throws NullPointerException.
            case 0 -> pending.eventSink.success(values);
            default -> pending.eventSink.success(values);
        }
    }
}
