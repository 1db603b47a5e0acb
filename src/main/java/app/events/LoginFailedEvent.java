/*
 * Immutable event with a bare int status; EventQueue.errorCode answers 0 or less as 500.
 */
package app.events;

/**
 * Login, or a one-time key request, failed; error is the status code (the server's or the SDK's:
 * 401, 404, 408, 491, ...).
 */
public final class LoginFailedEvent extends ClientEvent {
    public final int error;

    public LoginFailedEvent(int error) {
        this.error = error;
    }
}
