/*
 * Runs one connector transport event as a task: a candidate transport being dropped, or a
 * candidate transport opening. The connector's transports map pairs each candidate
 * ConnectionSession with a ScheduledFuture. Kind 0 removes one entry and reports failure once both
 * servers and transports are empty. Other kinds pick the first transport to open, cancel every
 * pending future and the connector timeout, close the other candidates and hand the winner to
 * onConnect. The selected flag makes that pick happen once per connector.
 */
package app.gateway;

import com.melbevex.sdk.internal.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import connector.Connector;
import signaling.ConnectorListener;
import transport.ConnectionSession;

public final class ConnectorTask implements Runnable {
    public final int kind;
    public final Connector connector;
    public final ConnectionSession transport;

    public ConnectorTask(Connector connector, ConnectionSession connectionSession, int kind) {
        this.kind = kind;
        this.connector = connector;
        transport = connectionSession;
    }

    // kind 0 drops the transport; any other kind selects the first opened transport
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Connector conn = connector;
                ConnectionSession dropped = transport;
                dropped.close(1000);
                // owner is cleared so the closed session no longer points back at its previous
                // owner.
                dropped.owner = null;

                HashMap transports = conn.transports;
                transports.remove(dropped);

                // Failure is reported only when conn.servers and the transports map are both
                // empty. For example, with two transports pending, the first drop just removes its
                // entry.
                if (conn.servers.isEmpty() && transports.isEmpty()) {
                    ConnectorListener listener = conn.listener;
                    if (listener != null) {
                        listener.onFailed("Internal error");
                    }
                }
                break;
            }
            default: {
                Connector conn = connector;

                ConnectionSession opened = transport;
                Logger.info("GWConnector: onOpen: " + Integer.toHexString(opened.hashCode()));

                // A transport that opens after the pick is only logged, and the first choice stays
                // in place.
                if (!conn.selected) {
                    conn.selected = true;

                    // The connector-wide timeout is cancelled and nulled so it does not fire after
                    // a transport has been chosen.
                    Future timeout = (ScheduledFuture) conn.timeout;
                    if (timeout != null) {
                        timeout.cancel(true);
                        conn.timeout = null;
                    }

                    HashMap transports = conn.transports;

                    // Every entry's future is cancelled, including the winner's, but only the
                    // other sessions are closed and unlinked.
                    for (Map.Entry entry : (Set<Map.Entry>) transports.entrySet()) {
                        ((ScheduledFuture) entry.getValue()).cancel(true);

                        if (entry.getKey() != opened) {
                            Logger.info("GWConnector: onOpen: closing transport: " + Integer.toHexString(entry.getKey().hashCode()));
                            ((ConnectionSession) entry.getKey()).close(1000);
                            ((ConnectionSession) entry.getKey()).owner = null;
                        }
                    }

                    // The map is emptied after the loop rather than inside it, since removing
                    // entries during the for-each would throw ConcurrentModificationException.
                    transports.clear();

                    ConnectorListener listener = conn.listener;
                    if (listener != null) {
                        listener.onConnect(opened);
                    }
                } else {
                    Logger.info("GWConnector: onOpen: transport is already selected");
                }
                break;
            }
        }
    }
}
