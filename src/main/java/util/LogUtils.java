/*
 * Static bookkeeping helpers; the class cannot be instantiated.
 */
package util;

import java.util.concurrent.Future;

/**
 * Small helpers for the SDK's bookkeeping.
 */
public final class LogUtils {
    private LogUtils() {
    }

    /**
     * Cancels future, if it is one, without interrupting it; null is ignored.
     */
    public static void cancelQuietly(Object future) {
        // instanceof is false for null and for objects that are not a Future, so both have no
        // effect; cancel(false) lets a task that is already running finish.
        if (future instanceof Future) {
            ((Future) future).cancel(false);
        }
    }
}
