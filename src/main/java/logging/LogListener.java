/*
 * A single-method sink for log lines, each given with its numeric level and text.
 */
package logging;

/** Receives the SDK's log lines (levels 1 verbose to 5 error); set as Logger.listener. */
public interface LogListener {
    void onLogMessage(int level, String message);
}
