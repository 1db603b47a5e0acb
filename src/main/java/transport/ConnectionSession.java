/*
 * Wraps one OkHttp WebSocket and splits its callbacks into two streams: open and close go to the
 * TransportListener owner, and text frames go to a TransportMessageListener. Frames that arrive
 * before a listener is set are buffered and replayed in order by setListener. Mutable state is
 * guarded by the instance monitor, and owner callbacks run outside it. The closed flag makes the
 * close report happen once, whichever path reaches it first: timeout, fail, close handshake or
 * failure.
 */
package transport;

import app.call.TimeoutTask;
import app.session.ConnectionInfo;
import com.melbevex.sdk.internal.Logger;
import http.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket to a gateway. The owner hears of open and close, the listener gets the text frames.
 * A connect not opened within 10 s fails with "Connect timeout".
 */
public final class ConnectionSession extends WebSocketListener {
    /**
     * Shared by all sessions; a read timeout of 0 turns the read timeout off, so an idle WebSocket
     * is not dropped for silence.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();
    /**
     * One daemon timer thread for all connect timeouts; because it is a daemon, it does not keep
     * the process alive.
     */
    static final Timer TIMER = new Timer("transport", true);

    public final String address;
    public volatile TransportListener owner;
    /**
     * The response of the opening handshake; null until opened.
     */
    public volatile ConnectionInfo info;
    private volatile TransportMessageListener listener;
    /** Frames received before a listener was set (the gateway sends id and lastrx at once). */
    private final List<String> early = new ArrayList<>();
    private WebSocket socket;
    private TimeoutTask connectTimeout;
    private boolean closed;

    public ConnectionSession(String address) {
        this.address = address;
    }

    /**
     * Sets the listener and hands it the frames that came before it was set, in order.
     */
    public final synchronized void setListener(TransportMessageListener listener) {
        this.listener = listener;
        // A null listener replays nothing: buffered frames keep waiting, and new frames are
        // buffered again, until a non-null listener is set.
        while (listener != null && !early.isEmpty()) {
            listener.onTransportMessage(this, early.remove(0));
        }
    }

    public final synchronized void connect(HttpRequest request) {
        Logger.info(getLogPrefix() + "connect: " + request.request.url().host());
        // Armed before the socket is created, so the 10 s window covers the whole handshake;
        // onOpen and closed cancel it.
        connectTimeout = new TimeoutTask(2, this);
        TIMER.schedule(connectTimeout, 10000);
        socket = CLIENT.newWebSocket(request.request, this);
    }

    public final synchronized boolean send(String text) {
        // Returns false before connect, after the session has closed, or when OkHttp refuses the
        // frame.
        return socket != null && !closed && socket.send(text);
    }

    public final synchronized void close(int code) {
        // Only starts the close handshake; the close itself is reported later through onClosed.
        if (socket != null && !closed) {
            socket.close(code, null);
        }
    }

    /**
     * Gives up on the transport and reports it closed with the reason.
     */
    public final void fail(String reason) {
        synchronized (this) {
            if (socket != null) {
                // Cancelling makes OkHttp report a failure too, but closed lets only the first
                // report through, so whichever of this call and that onFailure comes first is the
                // one reported.
                socket.cancel();
            }
        }
        closed(reason);
    }

    public final String getLogPrefix() {
        return "Transport[" + address + ", " + Integer.toHexString(hashCode()) + "]: ";
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        synchronized (this) {
            if (connectTimeout != null) {
                connectTimeout.cancel();
            }
        }
        // Set before the owner is told, so onTransportOpened can already read it; for example
        // "host:443".
        info = new ConnectionInfo(response.request().url().host() + ":" + response.request().url().port());
        TransportListener owner = this.owner;
        if (owner != null) {
            owner.onTransportOpened(this);
        }
    }

    @Override
    public final synchronized void onMessage(WebSocket webSocket, String text) {
        // Runs under the monitor, so a frame cannot slip in between setListener's replay and the
        // listener being set, which keeps frames in order.
        TransportMessageListener listener = this.listener;
        if (listener != null) {
            listener.onTransportMessage(this, text);
        } else {
            early.add(text);
        }
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close with the same code to finish the handshake; onClosed follows.
        webSocket.close(code, null);
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        // A missing or empty reason is replaced with text such as "closed: 1000".
        closed(reason == null || reason.isEmpty() ? "closed: " + code : reason);
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // String.valueOf turns a null exception message into the text "null".
        closed(String.valueOf(t.getMessage()));
    }

    /**
     * Reports the close once, to the owner at that time.
     */
    private void closed(String reason) {
        synchronized (this) {
            // Only the first caller gets past this check; later closes, failures or timeouts
            // return without reporting.
            if (closed) {
                return;
            }
            closed = true;
            if (connectTimeout != null) {
                connectTimeout.cancel();
            }
        }
        Logger.info(getLogPrefix() + "closed: " + reason);
        // The owner is called outside the monitor and read once into a local, so a concurrent
        // change cannot null it between the check and the call.
        TransportListener owner = this.owner;
        if (owner != null) {
            owner.onTransportClosed(this, reason);
        }
    }
}
