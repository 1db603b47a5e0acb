package app.completion;

/**
 * Told once how scheduling an event ended.
 */
public interface Completer {
    /** Called with null when the event was queued, or with the failure that stopped it. */
    void complete(Exception error);
}
