package app.gateway;

import app.call.PeerConnectionWrapper;

import java.util.concurrent.ScheduledFuture;

/**
 * Holds the state of a connectivity check performed over a peer connection.
 */
public final class ConnectivityState {
    public final GatewayConnection connection;
    public PeerConnectionWrapper peerConnection;
    /**
     * Set only by the success event and read when the check ends.
     */
    public boolean connectivityPassed;
    /**
     * Cancelled and cleared when the check ends.
     */
    public ScheduledFuture timeoutFuture;

    public ConnectivityState(GatewayConnection connection) {
        this.connection = connection;
        this.peerConnection = null;
        this.timeoutFuture = null;
    }
}
