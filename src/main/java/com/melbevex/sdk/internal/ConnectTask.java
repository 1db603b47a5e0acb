/*
 * Runs one of two connection steps on a client, chosen by kind: 0 fails the connect attempt with a
 * timeout text that embeds message, and any other kind sends a one-time-key request carrying
 * message.
 */
package com.melbevex.sdk.internal;

import com.melbevex.sdk.internal.proto.GenerateOneTimeKeyRequest;

public final class ConnectTask implements Runnable {
    public final ClientImpl client;
    public final String message;
    public final int kind;

    public ConnectTask(ClientImpl client, String message, int kind) {
        this.kind = kind;
        this.client = client;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                client.onConnectFailed("Connect timeout reached(" + this.message + ")");
                return;
            }
            default: {
                client.connection.send(new GenerateOneTimeKeyRequest(this.message));
                return;
            }
        }
    }
}
