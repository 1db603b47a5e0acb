/*
 * One step in trying the connector's hosts in order. Each run takes the next host off the list,
 * opens a transport to it, and schedules a 15-second follow-up task for that transport. A run does
 * nothing once a host is selected or the list is empty.
 */
package app.connecting;

import app.dispatch.UrlBuilder;
import com.melbevex.sdk.internal.Logger;
import connector.Connector;
import transport.ConnectionSession;

import java.util.concurrent.TimeUnit;

/**
 * One connect attempt of a Connector: opens a transport to the next host not tried yet. A
 * transport that has not opened within 15 s is dropped.
 */
public final class ConnectorTask implements Runnable {
    public final Connector connector;
    public final String clientType;
    public final String platform;
    public final String version;

    public ConnectorTask(Connector connector, String clientType, String platform, String version) {
        this.connector = connector;
        this.clientType = clientType;
        this.platform = platform;
        this.version = version;
    }

    @Override
    public final void run() {
        Connector conn = connector;
        if (conn.selected || conn.servers.isEmpty()) {
            return;
        }
        // Removing the host means a later run tries the next one, so each host is tried at most
        // once.
        String host = (String) conn.servers.remove(0);
        String url = "wss://" + host + "/platform?version=5&referrer=platform&client=" + clientType
                + "&video=true&client_platform=" + platform + "&im_version=2&client_version=" + version;
        ConnectionSession transport = new ConnectionSession(host);
        transport.owner = conn;
        Logger.info("GWConnector: connect: created transport: " + Integer.toHexString(transport.hashCode()) + ", for: " + host);
        // The follow-up task is registered under its transport before connect starts, so the entry
        // already exists by then.
        conn.transports.put(transport, conn.executor.schedule(
                new app.gateway.ConnectorTask(conn, transport, 0), 15000, TimeUnit.MILLISECONDS));
        transport.connect(new UrlBuilder(11).append(url).build());
    }
}
