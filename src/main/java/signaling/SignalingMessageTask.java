/*
 * Runnable that passes one gateway RpcMessage to each of the client's listeners in registration
 * order, on whatever thread runs it.
 */
package signaling;

import com.melbevex.sdk.internal.proto.RpcMessage;

/**
 * Hands one message from the gateway to every listener of the client.
 */
public final class SignalingMessageTask implements Runnable {
    public final SignalingClient client;
    public final RpcMessage message;
    public final int kind;

    public SignalingMessageTask(SignalingClient client, RpcMessage message, int kind) {
        this.client = client;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Iterates a snapshot of the copy-on-write list, so a listener added during the dispatch
        // does not get this message.
        for (SignalingListener listener : client.listeners) {
            listener.onMessage(message);
        }
    }
}
