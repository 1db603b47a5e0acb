package signaling;

/**
 * A connection a SignalingClient listens to: the gateway connection or a conference socket.
 */
public interface Connection {
}
