/*
 * Drives one gateway session. A Connector races candidate transports and calls onConnect with the
 * winner, which becomes transport, and incoming text and close events are handed to the executor
 * as tasks. onConnectionEstablished sets state to CONNECTED and starts the 10-second ping and
 * 120-second keep-alive schedules. Outgoing requests pass through sendRequest, which wraps them in
 * seq-numbered MsgMessage objects, and then through sendMessage, which serializes them with the
 * configured Gson and writes them to the transport. stop cancels the scheduled futures and tears
 * down the connector, reconnector and connectivity check. closeConnection sends a CloseMessage and
 * schedules a 5-second task, while onFailed and connectionFailed stop everything and notify the
 * listener.
 */
package app.gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import app.call.GatewayParams;
import app.call.PeerConnectionFactory;
import com.melbevex.sdk.internal.proto.LoginRequest;
import com.melbevex.sdk.internal.proto.RefreshOauthTokenRequest;
import com.melbevex.sdk.internal.proto.AckMessage;
import com.melbevex.sdk.internal.proto.CloseMessage;
import com.melbevex.sdk.internal.proto.MsgMessage;
import com.melbevex.sdk.internal.proto.ProtoRegistry;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.proto.ChatMessage;
import com.melbevex.sdk.internal.proto.PingEvent;
import com.melbevex.sdk.internal.proto.BaseMessage;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.utils.Scheduler;
import util.Logger2;
import connector.Connector;
import app.conference.ConfTask;
import common.OrderComparator;
import network.NetworkState;
import signaling.Connection;
import signaling.ConnectorListener;
import signaling.SignalingClient;
import signaling.SignalingTask;
import transport.ConnectionSession;
import transport.TransportMessageListener;
import transport.TransportListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GatewayConnection implements Connection, ConnectorListener, TransportListener, TransportMessageListener {
    /**
     * These are the names messageName gives login and token-refresh requests, which sendRequest
     * logs instead of their full JSON.
     */
    static final String LOGIN_PREFIX = "login ";
    static final String REFRESH_OAUTH_TOKEN_NAME = "refreshOauthToken";
    /**
     * State codes. logPrefix maps each one to its label, and any other value prints as null.
     */
    static final int STATE_CONNECTED = 2;
    static final int STATE_CONNECTING = 1;
    static final int STATE_DISCONNECTED = 3;
    static final int STATE_DISCONNECTING = 4;
    static final int STATE_RECONNECTING = 5;
    public final ScheduledExecutorService executor;

    /**
     * Started in onConnectionEstablished to repeat every 10 seconds, and cancelled by stop without
     * interrupting a run in progress.
     */
    public ScheduledFuture pingFuture;

    public ScheduledFuture pongFuture;
    public final Gson gson;

    public ConnectivityState connectivityCheck;

    /**
     * Created in the constructor and set to null by stop, so a second stop skips the connector
     * teardown.
     */
    public Connector connector;

    public ScheduledFuture connectTimeout;

    public ScheduledFuture closeTimeout;

    public GatewayParams gatewayParams;

    public ScheduledFuture keepAliveFuture;

    public SignalingClient listener;

    public ScheduledFuture connectFuture;

    public ConnectionSession transport;
    /**
     * Starts disconnected. onConnectionEstablished, closeConnection and onFailed change it, and
     * logPrefix reads it.
     */
    public int state = STATE_DISCONNECTED;
    /**
     * Gates whether sendRequest writes to the transport at once; the message is added to sendQueue
     * either way.
     */
    public boolean sendingEnabled;
    public boolean ready;
    public boolean closing;

    public GatewayReconnector reconnector;

    public NetworkState networkState;
    public int pingCount = 0, pongCount = 0;
    public int errorCount = 0;
    /**
     * sendRequest stamps the current value on each MsgMessage and then increments it, so
     * closeConnection's CloseMessage carries the next unused number.
     */
    public int seq = 1;
    public boolean zClient, huawei;
    public int lastRxSeq, ackedSeq, remoteLastRx;
    public ScheduledFuture ackFuture;
    public PeerConnectionFactory peerConnectionFactory;

    /**
     * Messages are ordered by OrderComparator(20); 11 is the initial capacity.
     */
    public final PriorityQueue sendQueue = new PriorityQueue(11, new OrderComparator(20));

    // send time of outgoing acks, keyed by "o:" + seq
    public final LinkedHashMap<String, Long> pendingPongs = new LinkedHashMap<>();

    @Override
    public void onTransportMessage(ConnectionSession transport, String text) {
        // Handled on the executor rather than on the thread that received the message.
        executor.execute(new MessageTask(this, 0, text));
    }

    @Override
    public void onTransportClosed(ConnectionSession transport, String errorText) {
        executor.execute(new ConfTask(this, transport, errorText, 1));
    }

    public GatewayConnection(ScheduledExecutorService executor) {
        this.executor = executor;
        this.connector = new Connector(executor);

        final var gsonBuilder = new GsonBuilder();
        // serializeNulls writes null fields as explicit JSON nulls instead of omitting them.
        gsonBuilder.serializeNulls();
        // The factories extend gson's handling to the event types they cover, and sendMessage
        // serializes through this instance.
        gsonBuilder.registerTypeAdapterFactory(ProtoRegistry.pushEvents);
        gsonBuilder.registerTypeAdapterFactory(ProtoRegistry.callEvents);
        gsonBuilder.registerTypeAdapterFactory(ProtoRegistry.peerConnectionEvents);
        gsonBuilder.registerTypeAdapterFactory(ProtoRegistry.messageEvents);
        gsonBuilder.registerTypeAdapterFactory(ProtoRegistry.loginEvents);

        gson = gsonBuilder.create();
    }

    @Override
    public void onConnect(ConnectionSession transport) {
        Logger.info(logPrefix() + "onTransportConnected: " + transport);

        // A second onConnect while a transport is already selected is rejected, keeping the first
        // one.
        if (this.transport != null) {
            Logger.error(logPrefix() + "onTransportConnected: transport " + this.transport + " is already selected, new transport: " + transport);
            return;
        }

        this.transport = transport;
        // The session is linked back to this connection, and its listener callbacks now arrive
        // here.
        transport.owner = this;
        transport.setListener(this);

        // sending stays disabled unless reconnecting
        if (state != STATE_RECONNECTING) {
            sendingEnabled = false;
        }
    }

    @Override
    public void onFailed(String reason) {
        Logger.info(logPrefix() + "onTransportConnectFail: " + reason);

        // stop(true) also detaches transport, so the listener hears of the failure only after
        // everything has been torn down.
        stop(true);
        state = STATE_DISCONNECTED;

        if (connectFuture != null) {
            connectFuture.cancel(true);
            connectFuture = null;
        }

        if (listener != null)
            listener.onConnectionFailed(this, reason);
    }

    /**
     * Sends a CloseMessage carrying the next seq and schedules GatewayTask kind 3 to run 5000 ms
     * later. With no transport, the listener instead gets onConnectionFailed with a null reason.
     */
    public final void closeConnection(boolean transportInitiated) {
        Logger.info(logPrefix() + "closeConnection");

        // stop(false) cancels the timers and the connector but keeps transport, which the
        // CloseMessage below still needs.
        stop(false);

        if (connectFuture != null) {
            connectFuture.cancel(true);
            connectFuture = null;
        }

        if (transport != null) {
            state = STATE_DISCONNECTING;

            CloseMessage close = new CloseMessage();
            close.seq = seq;

            sendMessage(close, true);

            Logger.info(logPrefix() + "waitAckForCloseAndCloseTransport");
            // Any earlier close timeout is cancelled first, so only one is pending.
            if (closeTimeout != null) {
                closeTimeout.cancel(true);
                closeTimeout = null;
            }
            closeTimeout = executor.schedule(new GatewayTask(this, 3), 5000,
                    TimeUnit.MILLISECONDS);

            // When transportInitiated is true, the transport is closed right after the send;
            // otherwise it is left open here.
            if (transportInitiated) {
                transport.close(1000);
            }
        } else {
            if (listener != null)
                listener.onConnectionFailed(this, null);
        }
    }

    public final void onConnectionEstablished() {
        if (connectFuture != null) {
            connectFuture.cancel(true);
            connectFuture = null;
        }
        state = STATE_CONNECTED;
        // The ping task runs at once (delay 0) and then every 10000 ms; the keep-alive task first
        // runs after 120 s and then every 120 s.
        pingFuture = executor.scheduleAtFixedRate(new GatewayTask(this, 1), 0,
                10000, TimeUnit.MILLISECONDS);
        keepAliveFuture = executor.scheduleAtFixedRate(new GatewayTask(this, 0),
                120, 120, TimeUnit.SECONDS);

        if (listener != null) {
            Logger.info(logPrefix() + "connection is established");
            // The listener is notified through SignalingTask kind 2 on the shared Scheduler rather
            // than on this executor.
            Scheduler.getInstance().execute(new SignalingTask(listener, 2));
        }
    }

    /**
     * Encodes a message to json and sends it over the selected transport.
     * @return true if the transport accepted the message
     */
    public final boolean sendMessage(BaseMessage message, boolean log) {
        if (transport == null) {
            Logger.error(logPrefix() + "encodeAndSendMessage: message is not sent, transport is not connected");
            return false;
        }

        final String json;
        try {
            // Only JsonParseException is caught; in that case false is returned and nothing
            // reaches the transport.
            json = gson.toJson(message, BaseMessage.class);
        } catch (JsonParseException e) {
            Logger.error(logPrefix() + "sendMessage: failed to convert to json");
            return false;
        }
        final var result = transport.send(json);

        // MsgMessage messages are logged only when log is true. AckMessage messages are not logged, but their
        // send time is stored even if the send failed: seq 7 is stored as "o:7". Re-sending the
        // same seq overwrites the time but keeps its original position in the map.
        if (message instanceof MsgMessage) {
            if (log) {
                Logger2.log(logPrefix() + "SEND" + (result ? ": " : "(failed): ") + json);
            }
        } else if (message instanceof AckMessage ack) {
            pendingPongs.put("o:" + ack.seq, System.currentTimeMillis());
        } else {
            Logger.info(logPrefix() + "SEND" + (result ? ": " : "(failed): ") + json);
        }

        return result;
    }

    /**
     * stopConnection true also unhooks and forgets transport, while false keeps it, as
     * closeConnection needs. Connect, connector, reconnect and connectivity futures are cancelled
     * with interruption. Ping, pong and keep-alive use cancel(false), which lets a run already in
     * progress finish.
     */
    public final void stop(boolean stopConnection) {
        if (connectTimeout != null) {
            connectTimeout.cancel(true);
            connectTimeout = null;
        }

        if (connector != null) {
            Logger.info("GWConnector: stop");
            Future timeout = (ScheduledFuture) connector.timeout;
            if (timeout != null) {
                timeout.cancel(true);
                connector.timeout = null;
            }
            // Unlike the selection path in ConnectorTask, every candidate session is closed here.
            // The connector's listener is then cut, so ConnectorTask's null check stops further
            // callbacks reaching this object.
            HashMap transports = connector.transports;
            for (Map.Entry entry : (Set<Map.Entry>) transports.entrySet()) {
                ((ScheduledFuture) entry.getValue()).cancel(true);
                ((ConnectionSession) entry.getKey()).close(1000);
                ((ConnectionSession) entry.getKey()).owner = null;
            }
            transports.clear();
            connector.listener = null;
            connector = null;
        }

        if (reconnector != null) {
            Logger.info("GWReconnector: stop");
            if (reconnector.reconnectTask != null) {
                reconnector.reconnectTask.cancel(true);
                reconnector.reconnectTask = null;
            }
            ConnectionSession reconnectTransport = reconnector.transport;
            if (reconnectTransport != null) {
                reconnectTransport.owner = null;
                reconnectTransport.close(1000);
            }
            reconnector = null;
        }

        if (connectivityCheck != null) {
            Logger.info(connectivityCheck.connection.logPrefix() + "Connectivity check stop");
            if (connectivityCheck.timeoutFuture != null) {
                connectivityCheck.timeoutFuture.cancel(true);
                connectivityCheck.timeoutFuture = null;
            }
            if (connectivityCheck.peerConnection != null) {
                // The peer connection is disposed and the timeout cancelled before the check
                // itself is dropped.
                connectivityCheck.peerConnection.dispose();
                connectivityCheck.peerConnection = null;
            }
            connectivityCheck = null;
        }

        if (pingFuture != null) {
            pingFuture.cancel(false);
            pingFuture = null;
        }

        if (pongFuture != null) {
            pongFuture.cancel(false);
            pongFuture = null;
        }

        gatewayParams = null;

        if (keepAliveFuture != null) {
            keepAliveFuture.cancel(false);
            keepAliveFuture = null;
        }

        // Any ack send times still recorded are logged before the map is cleared.
        if (!pendingPongs.isEmpty()) {
            Logger2.log(logPrefix() + "cleanup: " + pendingPongs);
        }
        pendingPongs.clear();

        if (transport != null && stopConnection) {
            transport.owner = null;
            transport.setListener(null);
            transport = null;
        }
    }

    /**
     * For example, state 2 gives "GWConnection[CONNECTED]: ".
     */
    public final String logPrefix() {
        return "GWConnection[" +
            switch (state) {
                case STATE_DISCONNECTED -> "DISCONNECTED";
                case STATE_DISCONNECTING -> "DISCONNECTING";
                case STATE_RECONNECTING -> "RECONNECTING";
                case STATE_CONNECTING -> "CONNECTING";
                case STATE_CONNECTED -> "CONNECTED";
                default -> "null";
            }
            + "]: ";
    }

    /**
     * Wraps a request into a seq-numbered message, queues it and sends it when sending is enabled.
     */
    public final boolean sendRequest(RpcMessage message) {
        HashMap<String, Object> payload = new HashMap<>();
        // ChatMessage requests go out as a chat event with event, service, request_uuid and payload. All
        // others go out as name plus params.
        if (message instanceof ChatMessage m) {
            payload.put("event", message.name);
            payload.put("service", "chat");
            payload.put("request_uuid", m.request_uuid);
            payload.put("payload", m.payload);
        } else {
            payload.put("name", message.name);
            payload.put("params", message.params);
        }

        final var msg = new MsgMessage();
        msg.seq = seq;
        msg.payload = payload;

        // The message is queued even when sendingEnabled is false, and it keeps the seq assigned
        // above.
        sendQueue.add(msg);

        String name = messageName(message);

        if (sendingEnabled) {
            // Full JSON is logged only for unnamed, non-PingEvent requests. Login and token-refresh
            // requests are logged by name only, so their params stay out of the log.
            boolean result = sendMessage(msg, name == null && !(message instanceof PingEvent));
            if (name != null) {
                Logger2.log(logPrefix() + "SEND" + (result ? ": " : "(failed): ") + messageName(message) + ", seq: " + seq);
            }
        }

        // seq advances on every call whether or not anything was sent. For example, three requests
        // made while sending is disabled take 1, 2 and 3.
        seq++;

        return false;
    }

    /**
     * Cancels connectFuture, calls stop(true) and reports errorText to the listener. Unlike
     * onFailed, it leaves state unchanged.
     */
    public static void connectionFailed(GatewayConnection self, String errorText) {
        Logger.error(self.logPrefix() + "connectionFailed: " + errorText);

        if (self.connectFuture != null) {
            self.connectFuture.cancel(true);
            self.connectFuture = null;
        }

        self.stop(true);

        if (self.listener != null)
            self.listener.onConnectionFailed(self, errorText);
    }

    /**
     * For LoginRequest the name includes the first param: "x" gives "login x". Returns null for every other
     * type.
     */
    public static String messageName(RpcMessage message) {
        if (message instanceof LoginRequest)
            return LOGIN_PREFIX + ((LoginRequest) message).params.get(0);

        if (message instanceof RefreshOauthTokenRequest)
            return REFRESH_OAUTH_TOKEN_NAME;

        return null;
    }
}
