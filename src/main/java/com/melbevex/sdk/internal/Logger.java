/*
 * Static facade that sends every line to logcat under one tag and, when a listener is set, to a
 * LogListener with the SDK's own level number.
 */
package com.melbevex.sdk.internal;

import android.util.Log;

import logging.LogListener;

/**
 * The SDK's logger. Each line goes to android.util.Log and, when a listener is set, to the
 * listener (levels 1 verbose, 2 debug, 3 info, 4 warning, 5 error).
 */
public final class Logger {
    private static final String TAG = "SDK";

    /**
     * Volatile, so a listener set on any thread is seen by the next log call.
     */
    public static volatile LogListener listener;

    private Logger() {
    }

    public static void verbose(String message) {
        log(1, Log.VERBOSE, message);
    }

    public static void debug(String message) {
        log(2, Log.DEBUG, message);
    }

    public static void info(String message) {
        log(3, Log.INFO, message);
    }

    public static void warning(String message) {
        log(4, Log.WARN, message);
    }

    public static void error(String message) {
        log(5, Log.ERROR, message);
    }

    private static void log(int level, int priority, String message) {
        Log.println(priority, TAG, message);
        // Read once into a local so a concurrent reset to null cannot come between the check and
        // the call.
        LogListener current = listener;
        if (current != null) {
            current.onLogMessage(level, message);
        }
    }
}
