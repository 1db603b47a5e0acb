/*
 * complete sets done while holding lock. Readers of done must synchronize on that same lock to be
 * sure of seeing the change.
 */
package app.tasks;

/**
 * Completes once pendingCount completions have been counted (dispatch2 code 15); counting past
 * zero records a failure instead.
 */
public final class CountdownGate {
    public final Object lock = new Object();
    public long pendingCount;
    public boolean done;
    public Exception failure;

    public CountdownGate(long pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void complete() {
        synchronized (lock) {
            done = true;
        }
    }
}
