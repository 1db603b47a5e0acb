package transport;

/**
 * Receives the text frames of a ConnectionSession.
 */
public interface TransportErrorListener {
    void onTransportError(ConnectionSession transport, String text);
}
