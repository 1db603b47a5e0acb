/*
 * Reconnects a gateway session by opening fresh ConnectionSessions to a URL built from host,
 * clientId, id and features. reconnect counts each attempt and starts a new session owned by this
 * object. Open and close callbacks become ReconnectorTask runs on the executor: a close schedules
 * another try, and an open hands the session to listener. ReconnectorTask cancels the timer when a
 * session opens, or when attempts run out and a listener is set.
 */
package app.gateway;

import http.HttpRequest;
import app.dispatch.UrlBuilder;

import com.melbevex.sdk.Melbevex;
import com.melbevex.sdk.internal.Logger;

import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import signaling.ConnectorListener;
import transport.ConnectionSession;
import transport.TransportListener;

public final class GatewayReconnector implements TransportListener {
    public final ScheduledExecutorService executor;
    public final Timer timer = new Timer();
    public final String host;
    public final String id;
    public ConnectorListener listener;
    public ConnectionSession transport;
    public int reconnectAttempts;
    public String clientId;
    public boolean isHuawei;
    public ScheduledFuture reconnectTask;

    public final long features;

    public GatewayReconnector(String id, String host, ScheduledExecutorService executor) {
        super();
        this.id = id;
        this.host = host;
        this.executor = executor;
        // features is fixed at 1 and is sent as the features query parameter.
        this.features = 1;
    }

    @Override
    public void onTransportOpened(ConnectionSession transport) {
        executor.execute(new ReconnectorTask(this, transport, 1));
    }

    @Override
    public void onTransportClosed(ConnectionSession transport, String errorText) {
        executor.execute(new ReconnectorTask(this, transport, 0));
    }

    public final HttpRequest buildUrl() {
        var platform = "android";
        // The client_platform parameter changes when isHuawei is set.
        if (isHuawei) {
            platform = "huawei";
        }
        var clientVersion = "android-2.41.1";
        var subVersion = Melbevex.subVersion;

        // subVersion is appended only if it is lowercase letters, a hyphen, then three
        // dot-separated numbers of one to three digits each. For example, "abc-1.2.3" is appended
        // as "_abc-1.2.3", while "abc-1.2" leaves clientVersion unchanged.
        if (subVersion != null && subVersion.matches("^[a-z]+-(\\d{1,3}\\.){2}\\d{1,3}$")) {
            clientVersion += '_' + Melbevex.subVersion;
        }

        var sb = new StringBuilder();
        sb.append("wss://");
        sb.append(host);
        sb.append("/platform?version=5&referrer=platform&client=");
        sb.append(clientId);
        sb.append("&video=true&client_platform=");
        sb.append(platform);
        sb.append("&im_version=2&client_version=");
        sb.append(clientVersion);
        sb.append("&id=");
        sb.append(id);
        sb.append("&features=");
        sb.append(features);

        // The assembled wss URL goes through UrlBuilder(11), and its build result is what
        // reconnect connects to.
        UrlBuilder builder = new UrlBuilder(11);
        builder.append(sb.toString());
        return builder.build();
    }

    public final void reconnect(HttpRequest uri) {
        // The count grows on every call and is reset to 0 by ReconnectorTask when a session opens.
        // ReconnectorTask stops retrying once the count reaches 15.
        reconnectAttempts++;
        transport = new ConnectionSession("gw");
        // ReconnectorTask clears this owner on both open and close.
        transport.owner = this;
        Logger.info("GWReconnector: reconnect: created transport: " + transport + ", for: " + host);
        transport.connect(uri);
    }
}
