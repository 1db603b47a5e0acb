/*
 * Immutable holder whose Session is fixed at construction.
 */
package app.session;

/**
 * Holds the Session a renderer's events go to.
 */
public final class SessionWrapper {
    public final Session session;

    public SessionWrapper(Session session) {
        this.session = session;
    }
}
