package network;

/**
 * The network state a gateway connection may keep; nothing sets or reads it.
 */
public final class NetworkState {
}
