/*
 * Holds the untried hosts, the opening transports with their timers and the selection flag for a
 * gateway connect. The transport callbacks only hand work to the executor as tasks, so this state
 * is changed there and not on the transport's thread.
 */
package connector;

import app.conference.ConfTask;
import app.gateway.ConnectorTask;
import signaling.ConnectorListener;
import transport.ConnectionSession;
import transport.TransportListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Tries the gateway hosts in turn until one transport opens; the first to open is selected and
 * handed to the listener. Its callbacks run on the executor.
 */
public final class Connector implements TransportListener {
    public final ScheduledExecutorService executor;
    /**
     * Hosts not tried yet.
     */
    public final ArrayList servers = new ArrayList();
    /**
     * Transports still opening, each with the timer that drops it.
     */
    public final HashMap<ConnectionSession, ScheduledFuture> transports = new HashMap<>();
    public ConnectorListener listener;
    public boolean selected;
    /**
     * Runs one connect attempt; scheduled by timeout every 3 s and run at once after a close.
     */
    public Runnable connectTask;
    public ScheduledFuture timeout;

    public Connector(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void onTransportOpened(ConnectionSession transport) {
        // Only posts a ConnectorTask of kind 1 for the opened transport.
        executor.execute(new ConnectorTask(this, transport, 1));
    }

    @Override
    public void onTransportClosed(ConnectionSession transport, String errorText) {
        // Likewise hands the close and its error text to a ConfTask of kind 4.
        executor.execute(new ConfTask(this, transport, errorText, 4));
    }
}
