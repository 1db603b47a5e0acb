/*
 * Helpers that build a one-entry map and log a number appended to a message.
 */
package common;

import android.util.Log;

import java.util.HashMap;

/**
 * Small logging helpers: a one-entry event map and a warning with a value.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static HashMap mapOf(String key, Object value) {
        // Each call returns a new mutable HashMap.
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /** Logs message followed by value as a warning under tag. */
    public static void warn(int value, String message, String tag) {
        // warn(3, "retries: ", tag) logs "retries: 3"; no separator is added.
        Log.w(tag, message + value);
    }
}
