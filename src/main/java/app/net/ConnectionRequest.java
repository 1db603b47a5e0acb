/*
 * Connects to a conference and confirms the link before handing it over. register makes a fresh
 * ConnectionSession and starts the first ReconnectTask. When the socket opens, a hello carrying
 * the id and reconnectData is sent. Incoming text goes through ConfTask, and a close schedules
 * another ReconnectTask. All work after the transport callbacks runs on the scheduler.
 */
package app.net;

import app.conference.ConfTask;
import app.conference.ReconnectTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.EndpointEvent;
import com.melbevex.sdk.internal.proto.HelloRequest;
import com.melbevex.sdk.internal.proto.ProtoRegistry;
import http.HttpRequest;
import signaling.ConnectorListener;
import transport.ConnectionSession;
import transport.TransportMessageListener;
import transport.TransportListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Opens a conference socket and hands it to the listener once the server confirms it with
 * "hello". A closed attempt is retried by ReconnectTask; callbacks run on the scheduler.
 */
public final class ConnectionRequest implements TransportListener, TransportMessageListener {
    public final ScheduledExecutorService scheduler;
    public final HttpRequest request;
    public final String reconnectData;
    public final Gson parser;
    public ConnectionSession session;
    public ConnectorListener listener;
    public ScheduledFuture timeoutFuture;
    public int attempts;
    public String id;

    public ConnectionRequest(ScheduledExecutorService scheduler, HttpRequest request, String reconnectData) {
        this.scheduler = scheduler;
        this.request = request;
        this.reconnectData = reconnectData;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(ProtoRegistry.endpointEvents);
        // endpointEvents is registered so that EndpointEvent subtypes such as HelloRequest
        // serialize with their own fields.
        this.parser = builder.create();
    }

    /**
     * Starts a connection for the conference id; the listener gets the confirmed session or the
     * failure.
     */
    public final void register(String id, ConnectorListener listener) {
        Logger.info("ConfReconnector: start: " + id);
        this.id = id;
        this.listener = listener;
        // Counting starts again for every register.
        this.attempts = 0;
        session = new ConnectionSession(id);
        // The back-reference lets the tasks reach this request from the session.
        session.owner = this;
        session.setListener(this);
        scheduler.execute(new ReconnectTask(this, session, 0));
    }

    /**
     * Introduces the socket with the conference id and its rand; the answer is the "hello"
     * confirmation.
     */
    @Override
    public void onTransportOpened(ConnectionSession transport) {
        // Callbacks from an earlier session are ignored, so only the current attempt sends hello.
        if (transport != session) {
            return;
        }
        HelloRequest hello = new HelloRequest();
        hello.params.add(id);
        // The order matters: the id comes first, then reconnectData.
        hello.params.add(reconnectData);
        // Serialized as EndpointEvent so that the registered adapter applies.
        transport.send(parser.toJson(hello, EndpointEvent.class));
    }

    @Override
    public void onTransportMessage(ConnectionSession transport, String text) {
        scheduler.execute(new ConfTask(this, transport, text, 0));
    }

    @Override
    public void onTransportClosed(ConnectionSession transport, String errorText) {
        // Kind 1 handles a close, while register uses kind 0 for the first attempt.
        scheduler.execute(new ReconnectTask(this, transport, 1));
    }
}
