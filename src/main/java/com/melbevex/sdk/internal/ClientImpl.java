/*
 * Drives one Session's gateway connection and login state. SessionConnectTask, on the worker,
 * calls connectToHosts or connectWithTimeout; both set state 2 and arm connectTimeout on the
 * Scheduler thread. SignalingClient then calls back through the listener methods, which act only
 * in the states they expect, so a callback that comes late after a timeout or failure is ignored.
 * A failed attempt is retried through DispatchTask and reconnect(int). A close cancels the timers,
 * resets state to 1, answers a waiting login and tells every call of the session.
 */
package com.melbevex.sdk.internal;

import app.call.GatewayParams;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.utils.Scheduler;
import reconnect.ReconnectCallback;
import signaling.SignalingClient;
import signaling.SignalingListener;
import signaling.SignalingTask;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

/**
 * Connects the client to the gateway and logs it in. state: 1 disconnected, 2 connecting,
 * 3 disconnecting, 4 connected, 5 logging in (or waiting for a one-time key), 6 logged in.
 * A failed connect is retried every 2 s until connectTimeout fires.
 */
public final class ClientImpl implements SignalingListener {
    static final int RETRY_DELAY_MS = 2000;

    public final Session session;
    public final Scheduler scheduler = Scheduler.getInstance();
    public final SignalingClient connection;
    /**
     * Volatile so a read on the session worker, as in SessionConnectTask, sees the latest write
     * made on another thread.
     */
    public volatile int state = 1;
    public ScheduledFuture connectTimeout;
    public ScheduledFuture loginTimeout;
    public ScheduledFuture rateLimitTimer;
    public ScheduledFuture retry;
    /**
     * The pending balancer request.
     */
    public Future balancerRequest;
    public boolean rateLimited;
    public boolean connectPending;
    public boolean connecting;
    public boolean reconnect;
    public boolean reconnectAllowed;
    public boolean reconnectPending;
    public boolean connected;
    public boolean disconnecting;
    public boolean connectivityCheck;
    public List hosts;
    public int timeoutMs;
    /**
     * Counts retries of the current connect; connectToHosts resets it, so each new connect numbers
     * its retries from 1.
     */
    private int attempts;

    public ClientImpl(Session session, SignalingClient connection) {
        this.session = session;
        this.connection = connection;
        // Registers itself so the SignalingClient delivers connect, close, reconnect and message
        // callbacks here.
        connection.listeners.add(this);
    }

    public final String logPrefix() {
        return "Authenticator[" + state + "]: ";
    }

    /**
     * Connect through the balancer: no balancer is known to the client, so only the timeout is
     * armed and it reports the failure.
     */
    public final void connectWithTimeout(int timeout) {
        Logger.info(logPrefix() + "connect: no gateway hosts given");
        state = 2;
        connectTimeout = scheduler.schedule(new ConnectTask(this, "balancer", 0), timeout);
    }

    public final void connectToHosts() {
        Logger.info(logPrefix() + "connect: " + hosts);
        state = 2;
        disconnecting = false;
        // Retries are allowed only when the connect asked for them; Session.connect always passes
        // true.
        reconnectAllowed = reconnect;
        attempts = 0;
        // The timeout is armed before connecting, so a failure that comes back at once already
        // finds it set, which onConnectionFailed needs before it schedules a retry.
        connectTimeout = scheduler.schedule(new ConnectTask(this, String.valueOf(hosts), 0), timeoutMs);
        connection.connect(new GatewayParams(session), connectivityCheck, hosts, false);
    }

    /**
     * A delayed retry (sdk DispatchTask kind 0) runs this.
     */
    public final void reconnect(int attempt) {
        // A retry that fires after a success, a failure or a timeout finds state no longer 2 and
        // does nothing.
        if (state != 2) {
            return;
        }
        Logger.info(logPrefix() + "reconnect: attempt " + attempt);
        connection.connect(new GatewayParams(session), connectivityCheck, hosts, false);
    }

    /**
     * Ends a connect that did not succeed; the session answers the pending connect with reason.
     */
    public final void onConnectFailed(String reason) {
        Logger.error(logPrefix() + "onConnectFailed: " + reason);
        if (state != 2) {
            return;
        }
        // Cancelled so the timeout cannot report this connect again later.
        if (connectTimeout != null) {
            connectTimeout.cancel(false);
            connectTimeout = null;
        }
        // State 1 makes later callbacks for this attempt return early and lets a new
        // SessionConnectTask through.
        state = 1;
        connected = false;
        reconnectAllowed = false;
        connection.executor.execute(new SignalingTask(connection, 3));
        new EnqueueAction(session, reason).dispatch();
    }

    @Override
    public final void onConnected() {
        if (state != 2) {
            return;
        }
        // Stopping the timeout keeps it from failing a connect that has succeeded.
        if (connectTimeout != null) {
            connectTimeout.cancel(false);
            connectTimeout = null;
        }
        state = 4;
        connected = true;
        session.onConnected();
    }

    @Override
    public final void onConnectionFailed(String reason) {
        if (state != 2) {
            // a connection that gave up reconnecting is gone: the session closes
            if (state != 1) {
                // onConnectionClosed sees a state other than 2, so this does not loop back here.
                onConnectionClosed(reason);
            }
            return;
        }
        connected = false;
        // Example: with reconnect set and the timeout armed, three failures schedule retries
        // numbered 1, 2 and 3, each 2000 ms after its failure; once connectTimeout is cleared, the
        // next failure ends the connect.
        if (reconnectAllowed && connectTimeout != null) {
            reconnectPending = true;
            attempts++;
            scheduler.schedule(new DispatchTask(attempts, 0, new ReconnectCallback(this)), RETRY_DELAY_MS);
            return;
        }
        onConnectFailed(reason);
    }

    @Override
    public final void onConnectionClosed(String reason) {
        // A close while still connecting counts as a failed attempt, which may be retried.
        if (state == 2) {
            onConnectionFailed(reason);
            return;
        }
        Logger.info(logPrefix() + "onConnectionClosed: " + reason);
        // the login timers stop as on disconnect; a login still waiting is answered with 408
        boolean loginWaiting = loginTimeout != null;
        for (Future timer : new Future[] {loginTimeout, rateLimitTimer, retry}) {
            if (timer != null) {
                // cancel(true) may interrupt a timer task that is already running.
                timer.cancel(true);
            }
        }
        loginTimeout = rateLimitTimer = retry = null;
        rateLimited = false;
        state = 1;
        connected = false;
        disconnecting = false;
        if (loginWaiting) {
            // finishLogin gets no message here; with code 408 it never reads one and emits
            // LoginFailedEvent(408).
            session.finishLogin(null, 408);
        }
        session.worker.post(new SessionTask(session, 0));
        // the calls end (CallStateTask 3) once the reset is armed; the last one to go runs it
        session.worker.post(() -> reconnectCalls(3));
    }

    @Override
    public final void onReconnecting() {
        session.events.emit(new app.events.ReconnectingEvent());
        reconnectCalls(7);
    }

    @Override
    public final void onReconnected() {
        session.events.emit(new app.events.ReconnectedEvent());
        reconnectCalls(5);
    }

    /** Each call hears of the gateway's reconnect (CallStateTask 7 reconnecting, 5 reconnected, 3 gone). */
    private void reconnectCalls(int action) {
        for (Object call : session.callContext.calls.values()) {
            ((app.call.CallSession) call).executor.execute(new app.call.CallStateTask((app.call.CallSession) call, action));
        }
    }

    @Override
    public final void onMessage(RpcMessage message) {
        // Posted to the worker so incoming messages are handled in order with the session's own
        // operations.
        session.worker.post(new ClientTask(session, message, 1));
    }
}
