/*
 * Owns the gateway signaling: connect, send and sendToCall all queue their work on one
 * single-thread executor, so that work runs in call order and never concurrently. The current
 * gateway connection is held in the volatile connection field, and conference sockets are kept by
 * call id. Failure and close reports from connections go to every SignalingListener on the
 * Scheduler thread, not on the thread that reported them.
 */
package signaling;

import app.bridge2.DispatchTask;
import app.call.GatewayParams;
import app.call.SessionTask;
import app.gateway.GatewayConnection;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.EndpointEvent;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.utils.Scheduler;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's signaling: opens the gateway connection, sends requests over it and passes its
 * events and messages to the listeners. Connection work runs on executor.
 */
public final class SignalingClient {
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch is iterating; each
     * dispatch walks a snapshot.
     */
    public final CopyOnWriteArrayList<SignalingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Conference sockets by call id.
     */
    public final ConcurrentHashMap conferences = new ConcurrentHashMap();
    /**
     * The HTTP client for makeHttpRequest; none is set, so such requests are refused.
     */
    public Object httpClient;
    /**
     * Volatile because the executor and the Scheduler thread both read it; it is set back to null
     * when the gateway connection fails.
     */
    public volatile Connection connection;

    /**
     * Opens the gateway connection to the first host that answers.
     */
    public final void connect(GatewayParams params, boolean zClient, List hosts, boolean huawei) {
        executor.execute(new SessionTask(this, params, zClient, hosts, huawei));
    }

    /**
     * Sends a request over the gateway connection; it is queued there until sending is enabled.
     */
    public final void send(RpcMessage message) {
        executor.execute(() -> {
            // Read when the task runs, not when send is called; if there is no connection at that
            // moment, the message is logged and dropped, not kept.
            GatewayConnection connection = (GatewayConnection) this.connection;
            if (connection == null) {
                Logger.error("Signaling: send: no gateway connection");
                return;
            }
            connection.sendRequest(message);
        });
    }

    /**
     * Sends an endpoint message over the conference socket of the call.
     */
    public final void sendToCall(String callId, EndpointEvent message) {
        executor.execute(new DispatchTask(this, callId, message, 29));
    }

    public final void onConnectionFailed(Connection connection, String reason) {
        // Only gateway connection failures are reported; a failure from any other Connection is
        // ignored. The failed connection's listener is cleared before the client drops its
        // reference to it.
        if (connection instanceof GatewayConnection) {
            ((GatewayConnection) connection).listener = null;
            this.connection = null;
            Scheduler.getInstance().execute(() -> {
                for (SignalingListener listener : listeners) {
                    listener.onConnectionFailed(reason);
                }
            });
        }
    }

    public final void onConnectionClosed(Connection connection, String reason) {
        Scheduler.getInstance().execute(new DispatchTask(this, connection, reason, 27));
    }
}
