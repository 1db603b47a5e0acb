/*
 * Runs on the session worker and chooses the connect path: hosts go to ClientImpl.connectToHosts,
 * and no hosts go to the balancer path unless rate limiting defers it.
 */
package com.melbevex.sdk.internal;

import java.util.List;

/**
 * Session.connect's work on the worker: connects to hosts, or through the balancer when there are
 * none.
 */
public final class SessionConnectTask implements Runnable {
    public final Session session;
    public final int timeout;
    public final boolean reconnect;
    public final List hosts;

    public SessionConnectTask(Session session, int timeout, boolean reconnect, List hosts) {
        this.session = session;
        this.timeout = timeout;
        this.reconnect = reconnect;
        this.hosts = hosts;
    }

    @Override
    public final void run() {
        ClientImpl authenticator = this.session.authenticator;
        // Only a disconnected client (state 1) proceeds; a connect made while connecting,
        // connected or logged in is logged and dropped.
        if (authenticator.state != 1) {
            Logger.warning(authenticator.logPrefix() + "connect: failed due to invalid state");
            return;
        }
        authenticator.connecting = false;
        authenticator.reconnect = this.reconnect;
        List hosts = this.hosts;
        if (hosts == null || hosts.isEmpty()) {
            if (authenticator.rateLimited) {
                // No timeout is armed; connectPending only records the deferred request.
                authenticator.connectPending = true;
                return;
            }
            authenticator.connectWithTimeout(this.timeout);
            return;
        }
        // Stored first because connectToHosts reads hosts from the authenticator.
        authenticator.hosts = hosts;
        authenticator.connectToHosts();
    }
}
