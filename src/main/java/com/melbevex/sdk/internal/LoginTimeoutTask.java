package com.melbevex.sdk.internal;

/**
 * Runs when a login step times out. Kind 0 only clears rateLimited. Kinds 1 and 2, and any
 * other value, fail token, one-time-key and password login respectively.
 */
public final class LoginTimeoutTask implements Runnable {
    public final ClientImpl client;
    public final int kind;

    public LoginTimeoutTask(ClientImpl client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run() {
        // 408 is reported to the listener as the timeout status
        switch (this.kind) {
            case 0:
                this.client.rateLimited = false;
                return;
            case 1: {
                ClientImpl client = this.client;
                Logger.error(client.logPrefix() + "loginWithToken: failed due to timeout");
                // State is set before the listener call, so the callback already sees the failed
                // state.
                client.state = 4;
                client.session.finishLogin(null, 408);
                return;
            }
            case 2: {
                ClientImpl client = this.client;
                Logger.error(client.logPrefix() + "loginWithOneTimeKey: failed due to timeout");
                client.state = 4;
                client.session.finishLogin(null, 408);
                return;
            }
            default: {
                ClientImpl client = this.client;
                Logger.error(client.logPrefix() + "loginWithPassword: failed due to timeout");
                client.state = 4;
                client.session.finishLogin(null, 408);
                return;
            }
        }
    }
}
