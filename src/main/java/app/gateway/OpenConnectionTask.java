/*
 * Starts opening a gateway connection, but only from the closed state (3). It arms a 40 s open
 * timeout (GatewayTask kind 4), moves the connection to connecting (1) and copies in the client
 * flags. It then sets up the Connector with the servers, client type, platform and version string,
 * and has a ConnectorTask run repeatedly on the connector's executor. The connection becomes the
 * connector's listener, and if the executor rejects the task the listener is told "Internal
 * error".
 */
package app.gateway;

import com.melbevex.sdk.Melbevex;
import com.melbevex.sdk.internal.Logger;

import connector.Connector;

import app.connecting.ConnectorTask;

import signaling.ConnectorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A task to initiate connection to the Gateway server.
 */
public final class OpenConnectionTask implements Runnable {
    public final GatewayConnection connection;
    public final boolean zClient;
    public final boolean huawei;
    public final List servers;

    public OpenConnectionTask(GatewayConnection connection, boolean zClient, boolean huawei, List servers) {
        this.connection = connection;
        this.zClient = zClient;
        this.huawei = huawei;
        this.servers = servers;
    }

    @Override
    public final void run() {
        GatewayConnection conn = this.connection;
        Logger.info(conn.logPrefix() + "openConnection");

        // state 3: closed
        if (conn.state != 3) {
            Logger.error(conn.logPrefix() + "connection is already opened.");
            return;
        }

        GatewayTask openConnectionTimeoutTask = new GatewayTask(conn, 4);
        // The timeout is armed before the state changes, so it also covers the whole connector
        // phase below.
        conn.connectFuture = conn.executor.schedule(openConnectionTimeoutTask, 40000L, TimeUnit.MILLISECONDS);

        // state 1: connecting
        conn.state = 1;
        conn.zClient = this.zClient;
        conn.huawei = this.huawei;

        Connector connector = conn.connector;
        String clientType = this.zClient ? "zclient" : "voxmobile";
        ((ArrayList) connector.servers).addAll(this.servers);
        // The connection receives the connector's results as its listener.
        connector.listener = conn;
        String subVersion = Melbevex.subVersion;
        String version = "android-2.41.1";
        // subVersion is appended only if it is lowercase letters, a hyphen and three dot-separated
        // numbers of 1 to 3 digits, e.g. "beta-1.12.3" gives the base version plus "_beta-1.12.3";
        // any other value keeps the base version.
        if (subVersion != null && subVersion.matches("^[a-z]+-(\\d{1,3}\\.){2}\\d{1,3}$")) {
            version = "android-2.41.1".concat("_").concat(Melbevex.subVersion);
        }
        String platform = this.huawei ? "huawei" : "android";
        Logger.info("GWConnector: start: version: " + version);
        ConnectorTask connectorTask = new ConnectorTask(connector, clientType, platform, version);
        connector.connectTask = connectorTask;
        try {
            // The first attempt runs after 50 ms, then 3 s after each run ends; the handle is
            // stored in connector.timeout.
            connector.timeout = connector.executor.scheduleWithFixedDelay(connectorTask, 50L, 3000L, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            Logger.error("GWConnector: start: failed to schedule connect operation: " + e.getMessage());
            ConnectorListener listener = connector.listener;
            if (listener != null) {
                // On rejection no attempt is scheduled, so the failure is reported straight to the
                // listener.
                listener.onFailed("Internal error");
            }
        }
    }
}
