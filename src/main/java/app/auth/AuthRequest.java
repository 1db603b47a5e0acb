/*
 * Holds the client a balancer request was made for, so a failure can reach that client.
 */
package app.auth;

/**
 * A request the client made to the balancer; its failure (DispatchRunnable type 9) fails the
 * client's connect.
 */
public final class AuthRequest {
    public final Object client;

    public AuthRequest(Object client) {
        this.client = client;
    }
}
