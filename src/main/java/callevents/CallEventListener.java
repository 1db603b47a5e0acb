/*
 * Success carries no arguments; a failure carries the CallError with its code and text.
 */
package callevents;

/**
 * Receives the outcome of a queued call action: onComplete when it succeeds, onError with the
 * finish code otherwise.
 */
public interface CallEventListener {
    void onComplete();

    void onError(CallError error);
}
