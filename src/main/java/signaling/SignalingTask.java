/*
 * Runnable that, depending on kind, either tells the client's listeners about one lifecycle step
 * or closes the gateway connection.
 */
package signaling;

import app.gateway.GatewayConnection;

/**
 * kind 0 tells the listeners a reconnect started, 1 that it ended, 2 that the connection is
 * established; 3 closes the gateway connection (run on the client's executor).
 */
public final class SignalingTask implements Runnable {
    public final SignalingClient client;
    public final int kind;

    public SignalingTask(SignalingClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every kind other than 0, 1 or 2 takes the close path, not only 3.
        switch (kind) {
            case 0:
                for (SignalingListener listener : client.listeners) {
                    listener.onReconnecting();
                }
                return;
            case 1:
                for (SignalingListener listener : client.listeners) {
                    listener.onReconnected();
                }
                return;
            case 2:
                for (SignalingListener listener : client.listeners) {
                    listener.onConnected();
                }
                return;
            default:
                GatewayConnection connection = (GatewayConnection) client.connection;
                // If there is a connection, closing is left to closeConnection; if there is none,
                // listeners are told directly that the connection closed, with a null reason, so a
                // close request with nothing open still produces a close notice.
                if (connection != null) {
                    connection.closeConnection(false);
                } else {
                    for (SignalingListener listener : client.listeners) {
                        listener.onConnectionClosed(null);
                    }
                }
        }
    }
}
