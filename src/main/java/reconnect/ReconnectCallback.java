/*
 * Carries only the client reference, typed Object and fixed at construction.
 */
package reconnect;

/**
 * The payload of a delayed reconnect attempt (sdk DispatchTask kind 0): the client to reconnect.
 */
public final class ReconnectCallback {
    public final Object client;

    public ReconnectCallback(Object client) {
        this.client = client;
    }
}
