/*
 * Sends one login-related request over the client's connection, chosen by kind: 0 sends a login
 * request built from value and params with an empty third argument, and any other kind sends an
 * OAuth token refresh request built from value and params.
 */
package com.melbevex.sdk.internal;

import com.melbevex.sdk.internal.proto.LoginRequest;
import com.melbevex.sdk.internal.proto.RefreshOauthTokenRequest;

import java.util.HashMap;
import java.util.Map;

public final class SendLoginTask implements Runnable {
    public final ClientImpl client;
    public final Map params;
    public final int kind;
    public final String value;

    /**
     * params is taken as a HashMap, which is what lets run cast it back to HashMap for the request
     * constructors.
     */
    public SendLoginTask(ClientImpl client, String value, HashMap params, int kind) {
        this.kind = kind;
        this.client = client;
        this.value = value;
        this.params = params;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ClientImpl client = this.client;
                client.connection.send(new LoginRequest(this.value, (HashMap) this.params, ""));
                return;
            }
            default: {
                ClientImpl client = this.client;
                client.connection.send(new RefreshOauthTokenRequest(this.value, (HashMap) this.params));
                return;
            }
        }
    }
}
