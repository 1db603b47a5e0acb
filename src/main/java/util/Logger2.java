/*
 * Static logging helpers that send text to the SDK Logger at debug level, plus a static field for
 * the application context.
 */
package util;

import android.content.Context;

import com.melbevex.sdk.internal.Logger;

/**
 * Debug-level SDK log lines (messages sent and received, SDP texts) through Log2, and the
 * application context the plugin code reads.
 */
public final class Logger2 {
    /**
     * The application context, set once when the app starts.
     */
    public static Context appContext;

    private Logger2() {
    }

    public static void log(String message) {
        Logger.debug(message);
    }

    public static void logSdp(String sdp) {
        // Forwards the SDP text unchanged to log.
        log(sdp);
    }

    /**
     * Names the calling thread, e.g. "@[name=main, id=1]".
     */
    public static String threadInfo() {
        Thread thread = Thread.currentThread();
        // getId is the JVM's thread id, not the operating system's.
        return "@[name=" + thread.getName() + ", id=" + thread.getId() + "]";
    }
}
