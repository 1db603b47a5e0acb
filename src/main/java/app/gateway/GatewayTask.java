/*
 * Runs one of several timer actions for a GatewayConnection, picked by kind: logging and clearing
 * the ack-receipt map, sending a ping and arming its pong timeout, closing the transport when that
 * pong never arrives, finishing a pending close, failing an open that took too long, and sending a
 * cumulative acknowledgement. Each task is scheduled on the connection's executor. This file
 * schedules kind 2, OpenConnectionTask schedules kind 4, and MessageTask schedules the ack kind 5
 * at a fixed rate.
 */
package app.gateway;

import com.melbevex.sdk.internal.proto.AckMessage;
import com.melbevex.sdk.internal.proto.PingEvent;
import com.melbevex.sdk.internal.Logger;

import util.Logger2;

import signaling.SignalingClient;

import transport.ConnectionSession;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public final class GatewayTask implements Runnable {
    public final int kind;
    public final GatewayConnection connection;

    public GatewayTask(GatewayConnection connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                GatewayConnection connection = this.connection;
                // MessageTask adds an entry here for each AckMessage, keyed "i:<seq>" with the
                // receive time; logging and then clearing means each run reports only entries
                // added since the previous run.
                LinkedHashMap map = connection.pendingPongs;
                if (!map.isEmpty()) {
                    Logger2.log(connection.logPrefix() + map);
                }
                map.clear();
                break;
            case 1:
                GatewayConnection connection1 = this.connection;
                connection1.sendRequest(new PingEvent());
                // A non-null pongFuture means the previous ping's timeout is still armed, so no
                // second timeout is scheduled and the pending one still fires 10 s after the
                // earlier ping.
                if (connection1.pongFuture != null) {
                    Logger.warning(connection1.logPrefix() + "sendPing: pong has not been received");
                } else {
                    GatewayTask pongTimeoutTask = new GatewayTask(connection1, 2);
                    connection1.pongFuture = connection1.executor.schedule(pongTimeoutTask, 10000, TimeUnit.MILLISECONDS);
                }
                break;
            case 2:
                GatewayConnection connection2 = this.connection;
                Logger.error(connection2.logPrefix() + "pong timeout");
                // A pong missing for 10 s closes the transport and reports it closed; the same
                // timeout is cancelled in MessageTask when a PongEvent arrives.
                connection2.transport.close(1002);
                connection2.onTransportClosed(connection2.transport, "pong timeout");
                break;
            case 3:
                GatewayConnection connection3 = this.connection;
                ConnectionSession transport2 = connection3.transport;
                if (transport2 != null) {
                    transport2.close(1000);
                }
                // Cleared so that MessageTask's AckMessage handler no longer treats a later ack as
                // the end of a close.
                connection3.closeTimeout = null;
                break;
            case 4:
                GatewayConnection openingConnection = this.connection;
                Logger.error("GWConnection: open connection timeout");
                // Fires 40 s after OpenConnectionTask moves the connection to connecting; the
                // connection is stopped before the listener is told it failed.
                openingConnection.stop(true);
                SignalingClient listener = openingConnection.listener;
                if (listener != null) {
                    listener.onConnectionFailed(openingConnection, "timeout");
                }
                break;
            default:
                GatewayConnection connection4 = this.connection;
                int seq = connection4.lastRxSeq;
                // Runs every 5 s and acks only when new messages arrived, e.g. lastRxSeq 57 and
                // ackedSeq 50 sends Ack(57) and sets ackedSeq to 57, and a later tick with no new
                // message sends nothing.
                if (seq > connection4.ackedSeq) {
                    connection4.ackedSeq = seq;
                    connection4.sendMessage(new AckMessage(seq), true);
                    break;
                }
                break;
        }
    }
}
