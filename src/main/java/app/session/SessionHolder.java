/*
 * Immutable holder; the collector it points to is fixed at construction.
 */
package app.session;

/**
 * Holds the EventCollector that session manager failures go to.
 */
public final class SessionHolder {
    public final EventCollector queue;

    public SessionHolder(EventCollector queue) {
        this.queue = queue;
    }
}
