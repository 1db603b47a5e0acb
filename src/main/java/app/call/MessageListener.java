/*
 * A single callback that receives each message as one string.
 */
package app.call;

/**
 * Takes a text message that arrived for its owner.
 */
public interface MessageListener {
    void onMessage(String message);
}
