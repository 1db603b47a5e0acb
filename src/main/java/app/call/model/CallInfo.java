/*
 * Immutable pair of session limits, fixed at construction and read through public final fields;
 * nothing here checks their range.
 */
package app.call.model;

/**
 * Session limits from the settings: how many custom exception events one session keeps and how
 * many completed sessions are kept.
 */
public final class CallInfo {
    public final int maxCustomExceptionEvents;
    public final int maxCompleteSessionsCount;

    public CallInfo(int maxCustomExceptionEvents, int maxCompleteSessionsCount) {
        this.maxCustomExceptionEvents = maxCustomExceptionEvents;
        this.maxCompleteSessionsCount = maxCompleteSessionsCount;
    }
}
