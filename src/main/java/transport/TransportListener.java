package transport;

/**
 * The owner of a ConnectionSession: told when the transport opens and when it closes or fails.
 */
public interface TransportListener {
    /**
     * The WebSocket handshake completed. Owners that take over an already open transport ignore it.
     */
    default void onTransportOpened(ConnectionSession transport) {
    }

    /**
     * The transport closed or failed; errorText is the reason.
     */
    void onTransportClosed(ConnectionSession transport, String errorText);
}
