/*
 * Immutable holder of one delegate, typed as Object and set once at construction.
 */
package app.manager;

/**
 * Forwards an audio renderer's events to delegate (a SessionWrapper).
 */
public final class SessionManager {
    public final Object delegate;

    public SessionManager(Object delegate) {
        this.delegate = delegate;
    }
}
