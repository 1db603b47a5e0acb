/*
 * Sends a login request over the client's connection, chosen by kind: 0 sends a one-time-key login
 * request, and any other kind sends a plain login request; both carry login, params and password.
 */
package com.melbevex.sdk.internal;

import com.melbevex.sdk.internal.proto.LoginRequest;
import com.melbevex.sdk.internal.proto.LoginUsingOneTimeKeyRequest;

import java.util.HashMap;
import java.util.Map;

public final class SendPasswordLoginTask implements Runnable {
    public final ClientImpl client;
    public final Map params;
    public final int kind;
    public final String login;
    public final String password;

    public SendPasswordLoginTask(ClientImpl client, String login, String password, HashMap params, int kind) {
        this.kind = kind;
        this.client = client;
        this.login = login;
        this.password = password;
        this.params = params;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ClientImpl client = this.client;
                // The request constructors take login, params, password in that order, not the
                // login, password, params order of this class's constructor.
                client.connection.send(new LoginUsingOneTimeKeyRequest(this.login, (HashMap) this.params, this.password));
                return;
            }
            default: {
                ClientImpl client = this.client;
                client.connection.send(new LoginRequest(this.login, (HashMap) this.params, this.password));
                return;
            }
        }
    }
}
