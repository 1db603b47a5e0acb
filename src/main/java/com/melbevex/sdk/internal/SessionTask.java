/*
 * Either resets a Session's login and call state or starts a disconnect, chosen by mode. The reset
 * clears the user and connection flags, hands every pending call entry to a PendingCallTask on the
 * shared callback executor, and reinitialises the call context with a ResetCallback installed. The
 * disconnect cancels all of the authenticator's timers and then asks the signaling client to close
 * on its own executor.
 */
package com.melbevex.sdk.internal;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import signaling.SignalingClient;
import signaling.SignalingTask;

import callbacks.PendingCallTask;

import state.SdkState;

public final class SessionTask implements Runnable {

    public final Session session;
    public final int mode;

    public SessionTask(Session session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final void run() {
        // mode 0: reset the session state, otherwise: disconnect
        switch (this.mode) {
            case 0:
                Session session = this.session;
                session.displayUser = null;
                // The process-wide current user, set on login success, is cleared together with
                // the session's own display name.
                SdkState.currentUser = null;
                session.connected = false;
                session.loginInProgress = false;
                ConcurrentHashMap concurrentHashMap = session.pendingCalls;
                // Each pending entry is dropped from call tracking and its task runs on the
                // callback executor; the map is cleared only after every entry has been handed
                // off.
                if (concurrentHashMap.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) concurrentHashMap.entrySet()) {
                        session.forgetCall((String) entry.getKey());
                        SdkState.callbackExecutor.execute(new PendingCallTask(entry));
                    }
                    concurrentHashMap.clear();
                }
                // The ResetCallback is installed before init, so the context holds a callback that
                // posts ConnectionClosedEvent for this session.
                session.callContext.setResetter(new ResetCallback(session));
                session.callContext.init(false);
                return;
            default:
                ClientImpl authenticator = this.session.authenticator;
                Logger.info(authenticator.logPrefix() + "disconnect");
                // The disconnecting flag is raised before any timer is cancelled.
                authenticator.disconnecting = true;
                Future future = authenticator.connectTimeout;
                if (future != null) {
                    future.cancel(true);
                    authenticator.connectTimeout = null;
                }
                Future future2 = authenticator.loginTimeout;
                if (future2 != null) {
                    future2.cancel(true);
                    authenticator.loginTimeout = null;
                }
                Future future3 = authenticator.rateLimitTimer;
                if (future3 != null) {
                    future3.cancel(true);
                    authenticator.rateLimitTimer = null;
                }
                Future future4 = authenticator.retry;
                if (future4 != null) {
                    future4.cancel(true);
                    authenticator.retry = null;
                }
                authenticator.connectPending = false;
                // Clearing rateLimited, together with nulling the timers above, means a later
                // login sends at once instead of waiting for a rate-limit delay.
                authenticator.rateLimited = false;
                SignalingClient signalingClient = authenticator.connection;
                ((ScheduledExecutorService) signalingClient.executor).execute(new SignalingTask(signalingClient, 3));
                return;
        }
    }
}
