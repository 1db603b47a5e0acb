/*
 * Immutable event with the status int; EventQueue.errorCode answers 0 or less as 500.
 */
package app.events;

/**
 * A token refresh failed with the server's status code.
 */
public final class RefreshTokenFailedEvent extends ClientEvent {
    public final int error;

    public RefreshTokenFailedEvent(int error) {
        this.error = error;
    }
}
