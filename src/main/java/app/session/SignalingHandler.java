/*
 * Immutable holder; its EventCollector is fixed at construction and never replaced.
 */
package app.session;

/**
 * Holds the EventCollector whose queue tracker a queue update goes to.
 */
public final class SignalingHandler {
    public final EventCollector queue;

    public SignalingHandler(EventCollector queue) {
        this.queue = queue;
    }
}
