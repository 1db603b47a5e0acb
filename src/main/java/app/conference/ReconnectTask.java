/*
 * Handles the ConnectionRequest reconnect session's lifecycle. Kind 0, on open, sends the stored
 * request over the session. Any other kind counts a failed attempt and either schedules a retry
 * through DispatchTask 14 after 3000 ms or reports failure. Both branches act only if the task's
 * session is still the request's current session.
 */
package app.conference;

import app.dispatch2.DispatchTask;
import app.net.ConnectionRequest;
import transport.ConnectionSession;

import com.melbevex.sdk.internal.Logger;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ReconnectTask implements Runnable {
    public final int kind;
    public final ConnectionSession transport;
    public final ConnectionRequest reconnector;

    public ReconnectTask(ConnectionRequest connectionRequest, ConnectionSession connectionSession, int kind) {
        this.kind = kind;
        this.reconnector = connectionRequest;
        this.transport = connectionSession;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ConnectionRequest connectionRequest = this.reconnector;
                Logger.info("ConfReconnector: onOpen");
                // A session that has been replaced since this task was made is ignored.
                if (((ConnectionSession) connectionRequest.session) == this.transport) {
                    connectionRequest.session.connect(connectionRequest.request);
                    break;
                }
                break;
            default:
                // Retry up to 10 attempts, 3 seconds apart, before reporting failure.
                ConnectionRequest connectionRequest2 = this.reconnector;
                if (((ConnectionSession) connectionRequest2.session) == this.transport) {
                    // attempts is incremented before the check. For example, attempts 9 becomes
                    // 10, fails the test, and reports failure, so at most nine retries are
                    // scheduled.
                    int i = connectionRequest2.attempts + 1;
                    connectionRequest2.attempts = i;
                    if (i < 10) {
                        // The future is stored so a confirmed handshake can cancel the pending
                        // retry.
                        connectionRequest2.timeoutFuture =
                                ((ScheduledExecutorService) connectionRequest2.scheduler).schedule(new DispatchTask(14, connectionRequest2), 3000L, TimeUnit.MILLISECONDS);
                        break;
                    } else if (connectionRequest2.listener != null) {
                        // Failure is reported once, then the listener is cleared; with no
                        // listener, nothing happens.
                        connectionRequest2.listener.onFailed("Failed to reconnect");
                        connectionRequest2.listener = null;
                        break;
                    }
                }
                break;
        }
    }
}
