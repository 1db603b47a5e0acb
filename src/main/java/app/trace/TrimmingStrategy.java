/*
 * trim takes the full element array and returns the shortened one to report.
 */
package app.trace;

/**
 * Shortens a stack trace that is too long to report.
 */
public interface TrimmingStrategy {
    StackTraceElement[] trim(StackTraceElement[] elements);
}
