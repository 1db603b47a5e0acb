/*
 * Represents a conference signaling connection around one transport session. Incoming JSON is
 * parsed with a Gson set up for endpoint events, and each parsed message goes to the
 * SignalingClient listener through the shared Scheduler. When the current transport closes, the
 * ConnectionRequest is asked to reconnect; onConnect later installs the new session and sets
 * reconnecting, and onFailed reports the closure. Callbacks from a session other than the current
 * transport are ignored, so a replaced session cannot deliver messages or trigger a reconnect.
 */
package app.conference;

import app.util.LogUtils;
import app.dispatch.UrlBuilder;
import app.net.ConnectionRequest;
import http.HttpRequest;
import signaling.Connection;
import signaling.ConnectorListener;
import signaling.SignalingMessageTask;
import signaling.SignalingClient;
import transport.ConnectionSession;
import transport.TransportListener;
import transport.TransportMessageListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melbevex.sdk.internal.proto.ProtoRegistry;
import com.melbevex.sdk.internal.proto.EndpointEvent;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.utils.Scheduler;

import java.util.concurrent.ScheduledExecutorService;

public final class ConfConnection implements Connection, TransportListener, ConnectorListener, TransportMessageListener {
    public final String clientId;
    public ConnectionSession transport;
    public ConnectionRequest reconnector;
    public SignalingClient listener = null;
    public boolean reconnecting = false;
    public final Gson parser;

    public ConfConnection(ScheduledExecutorService scheduledExecutorService, String clientId, String url, String reconnectData) {
        this.clientId = clientId;
        GsonBuilder builder = new GsonBuilder();
        // serializeNulls writes null fields as JSON null instead of leaving them out.
        builder.serializeNulls();
        // The registered factory lets fromJson with EndpointEvent.class produce the matching
        // concrete event type.
        builder.registerTypeAdapterFactory(ProtoRegistry.endpointEvents);
        this.parser = builder.create();
        UrlBuilder requestBuilder = new UrlBuilder(11);
        requestBuilder.append(url);
        // The request is built once from url here and reused by the reconnector for every
        // reconnect attempt.
        HttpRequest request = requestBuilder.build();
        this.reconnector = new ConnectionRequest(scheduledExecutorService, request, reconnectData);
    }

    @Override
    public final void onTransportMessage(ConnectionSession connectionSession, String message) {
        // Messages from an old session, or arriving before a listener is set, are dropped without
        // parsing.
        if (this.transport != connectionSession || this.listener == null) {
            return;
        }
        Logger.info(logPrefix() + "onMessage: " + message);
        RpcMessage rpcMessage;
        try {
            rpcMessage = (RpcMessage) this.parser.fromJson(message, EndpointEvent.class);
        } catch (JsonParseException e) {
            // Only a JsonParseException is handled: it is logged and the message is dropped.
            Logger.error("Signaling: onMessage: failed to parse " + message + e.getMessage());
            rpcMessage = null;
        }
        if (rpcMessage != null) {
            // The listener is read once into a local so the null check and the handoff see the
            // same object.
            SignalingClient signalingClient = this.listener;
            if (signalingClient != null) {
                // Delivery happens asynchronously on the Scheduler, not on the transport's
                // callback thread.
                Scheduler.getInstance().execute(new SignalingMessageTask(signalingClient, rpcMessage, 0));
            }
        }
    }

    @Override
    public final void onConnect(ConnectionSession connectionSession) {
        Logger.info(logPrefix() + "onTransportReconnected");
        this.transport = connectionSession;
        // Setting owner and listener sends later callbacks from this session back to this
        // connection.
        this.transport.owner = this;
        this.transport.setListener(this);
        this.reconnecting = true;
    }

    @Override
    public final void onTransportClosed(ConnectionSession connectionSession, String reason) {
        Logger.info(logPrefix() + "onClose: on transport close");
        if (this.transport != connectionSession) {
            return;
        }
        // While a reconnector exists, a close starts reconnection and the listener is not told;
        // onConnectionClosed is called only when reconnector is null.
        if (this.reconnector != null) {
            Logger.info(logPrefix() + "onClose: reconnecting");
            this.reconnector.register(this.clientId, this);
            return;
        }
        if (this.listener != null) {
            Logger.info(logPrefix() + "onClose: report connection closed");
            this.listener.onConnectionClosed(this, reason);
        }
    }

    @Override
    public final void onFailed(String reason) {
        // No session check is made here: the reconnector has given up, so the listener learns of
        // the closure through this call.
        Logger.info(logPrefix() + "onTransportReconnectFail");
        SignalingClient signalingClient = this.listener;
        if (signalingClient != null) {
            signalingClient.onConnectionClosed(this, reason);
        }
    }

    public final String logPrefix() {
        // The prefix tags each log line with clientId.
        return LogUtils.build(new StringBuilder("ConfConnection["), this.clientId, "]: ");
    }
}
