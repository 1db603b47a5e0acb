/*
 * Immutable event carrying the failure reason as text, stored exactly as given.
 */
package app.events;

/**
 * Connecting to the gateway failed; error is the reason.
 */
public final class ConnectionFailedEvent extends ClientEvent {
    public final String error;

    public ConnectionFailedEvent(String error) {
        this.error = error;
    }
}
