/*
 * Callback contract for the gateway connection's lifecycle and incoming RPC messages;
 * onConnectionClosed may get a null reason when no connection existed.
 */
package signaling;

import com.melbevex.sdk.internal.proto.RpcMessage;

/**
 * Hears of the gateway connection's progress and its messages, on the SDK's callback thread.
 */
public interface SignalingListener {
    void onConnected();

    void onConnectionFailed(String reason);

    void onConnectionClosed(String reason);

    void onReconnecting();

    void onReconnected();

    void onMessage(RpcMessage message);
}
