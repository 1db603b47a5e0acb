/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * library's log, handed to an injected Loggable at or above its severity.
 */
package com.melbevex.webrtc;

public class Logging {
    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    private static Loggable loggable;
    private static Severity minSeverity = Severity.LS_NONE;

    /** Sends the library's lines of the given severity and above to the loggable. */
    public static synchronized void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        minSeverity = severity;
    }

    public static void log(Severity severity, String tag, String message) {
        Loggable target;
        synchronized (Logging.class) {
            target = loggable;
            if (target == null || severity == Severity.LS_NONE || severity.ordinal() < minSeverity.ordinal()) {
                return;
            }
        }
        target.onLogMessage(message, severity, tag);
    }
}
