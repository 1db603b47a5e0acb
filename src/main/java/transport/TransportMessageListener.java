/*
 * Receives each text frame in arrival order, including frames that were buffered before it was
 * registered.
 */
package transport;

/**
 * Receives the text frames of a ConnectionSession.
 */
public interface TransportMessageListener {
    void onTransportMessage(ConnectionSession transport, String text);
}
