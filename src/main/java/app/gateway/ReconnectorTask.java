/*
 * Carries one reconnect transport event onto the executor, either a close or an open. On close,
 * the dead session is released and, below 15 attempts, DispatchTask 17 is scheduled 2000 ms later.
 * Otherwise the timer is cancelled and onFailed is called, if a listener is set. On open, the
 * timer is cancelled, the session reference and attempt count are reset, and the opened session is
 * passed to onConnect.
 */
package app.gateway;

import com.melbevex.sdk.internal.Logger;

import java.util.concurrent.TimeUnit;

import app.dispatch2.DispatchTask;
import transport.ConnectionSession;

public final class ReconnectorTask implements Runnable {
    public final int kind;
    public final GatewayReconnector reconnector;
    public final ConnectionSession transport;

    public ReconnectorTask(GatewayReconnector gatewayReconnector, ConnectionSession connectionSession, int kind) {
        this.kind = kind;
        reconnector = gatewayReconnector;
        transport = connectionSession;
    }

    // kind 0 retries after a close; any other kind reports the reopened transport
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                GatewayReconnector self = reconnector;
                Logger.info("GWReconnector: onClose: " + transport);

                if (self.transport != null) {
                    self.transport.owner = null;
                    self.transport = null;
                }

                // For example, when the 14th attempt closes, the count is 14 and one more try is
                // scheduled; when the 15th closes, the reconnect fails.
                if (self.reconnectAttempts < 15) {
                    self.reconnectTask = self.executor.schedule(new DispatchTask(17, self),
                            2000, TimeUnit.MILLISECONDS);
                } else {
                    // With listener null, no failure is reported and no retry is scheduled.
                    if (self.listener != null) {
                        self.timer.cancel();
                        self.listener.onFailed("Failed to reconnect");
                    }
                }
                break;
            default:
                GatewayReconnector reconn = reconnector;
                ConnectionSession opened = transport;
                Logger.info("GWReconnector: onOpen: " + opened);
                reconn.timer.cancel();
                // reconn.transport is dereferenced here, so this path expects the session created
                // by reconnect to still be set.
                reconn.transport.owner = null;
                reconn.transport = null;
                // Resetting the count gives a later reconnect cycle its full 15 attempts.
                reconn.reconnectAttempts = 0;
                if (reconn.listener != null) {
                    reconn.listener.onConnect(opened);
                }
                break;
        }
    }
}
