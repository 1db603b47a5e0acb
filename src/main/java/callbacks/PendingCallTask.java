/*
 * Cancels without interrupting, so a timeout task that is already running still finishes. Values
 * that are not a Future are left alone, and the entry stays in its map.
 */
package callbacks;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Drops one pending push-token request when the session resets: its timeout is cancelled.
 */
public final class PendingCallTask implements Runnable {
    public final Map.Entry entry;

    public PendingCallTask(Map.Entry entry) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        Object value = entry.getValue();
        if (value instanceof Future) {
            ((Future) value).cancel(false);
        }
    }
}
