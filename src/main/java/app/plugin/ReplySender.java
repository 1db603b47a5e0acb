/*
 * Sends one reply message back to the caller.
 */
package app.plugin;

/**
 * Sends a reply message back over the channel the call came in on.
 */
public interface ReplySender {
    void send(Object reply);
}
