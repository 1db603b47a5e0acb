/*
 * Front of the SDK. Each public method posts a task to the worker, a Handler on its own "Session"
 * thread, so connect, login, push and message work runs one task at a time in call order.
 * ClientImpl owns the gateway connection state and calls back into onConnected and finishLogin.
 * Push token requests wait in pushQueue; trackRequest puts each in pendingCalls with a 30 s
 * timeout on the Scheduler thread. Results leave through the two EventQueues on
 * SdkState.callbackExecutor.
 */
package com.melbevex.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.events.ConnectionEstablishedEvent;
import app.events.EventQueue;
import app.events.LoginFailedEvent;
import app.events.OneTimeKeyGeneratedEvent;
import app.task.SwitchTask;
import client.ClientConfig;
import com.google.gson.Gson;
import com.melbevex.sdk.internal.proto.PushEvent;
import com.melbevex.sdk.internal.proto.RpcMessage;
import config.MediaOptions;
import signaling.SignalingClient;
import state.SdkState;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The SDK client: connects to the gateway, logs in and handles push tokens. Its operations run
 * in order on worker; results reach the plugin through the event queues (events: connection,
 * eventQueue: login).
 */
public final class Session {
    static final int PUSH_REQUEST_TIMEOUT_MS = 30000;
    /**
     * The loginFailed code that carries a requested one-time key as its second param.
     */
    static final int ONE_TIME_KEY = 302;

    public final SignalingClient connection = new SignalingClient();
    public final ClientImpl authenticator;
    public final CallContext callContext;
    public final ClientConfig clientConfig = new ClientConfig();
    public final MediaOptions mediaOptions = new MediaOptions();
    public final Gson gson = new Gson();
    public final EventQueue events = new EventQueue(13, SdkState.callbackExecutor);
    public final EventQueue eventQueue = new EventQueue(12, SdkState.callbackExecutor);
    public final Handler worker;
    /**
     * A new random id for each Session instance.
     */
    public final String deviceToken = UUID.randomUUID().toString();
    /**
     * Push token requests sent and not yet answered, by request id, with their timeouts.
     */
    public final ConcurrentHashMap pendingCalls = new ConcurrentHashMap();
    public final ConcurrentHashMap requestListeners = new ConcurrentHashMap();
    /**
     * Push token requests waiting for the login.
     */
    public final ConcurrentLinkedQueue pushQueue = new ConcurrentLinkedQueue();
    public volatile String displayUser;
    public volatile boolean connected;
    /**
     * Set on the caller's thread before the task is posted, so it reads true at once; finishLogin
     * clears it.
     */
    public volatile boolean loginInProgress;

    public Session(Context context) {
        // Started first because HandlerThread.getLooper returns null for a thread that has not
        // started.
        HandlerThread thread = new HandlerThread("Session");
        thread.start();
        worker = new Handler(thread.getLooper());
        // callContext and authenticator share the one SignalingClient.
        callContext = new CallContext(context, connection);
        authenticator = new ClientImpl(this, connection);
    }

    public final String logPrefix() {
        return "Client: ";
    }

    /**
     * Connects to the first of hosts that answers; without hosts, through the balancer.
     */
    public final void connect(List hosts, boolean connectivityCheck, int timeoutMs) {
        // Written straight into the authenticator on the caller's thread; the posted task carries
        // hosts and the timeout itself.
        authenticator.connectivityCheck = connectivityCheck;
        authenticator.timeoutMs = timeoutMs;
        // This entry point always passes reconnect as true.
        worker.post(new SessionConnectTask(this, timeoutMs, true, hosts));
    }

    public final void disconnect() {
        worker.post(new SessionTask(this, 1));
    }

    public final void login(String user, String password) {
        loginInProgress = true;
        worker.post(new LoginTask(this, user, password, 0));
    }

    public final void loginWithAccessToken(String user, String accessToken) {
        loginInProgress = true;
        // Argument order differs by kind: kind 0 takes the user first, kinds 1 and 2 take the
        // token first.
        worker.post(new LoginTask(this, accessToken, user, 1));
    }

    public final void loginWithOneTimeKey(String user, String hash) {
        loginInProgress = true;
        worker.post(new SwitchTask(this, user, hash, new HashMap(), 5));
    }

    public final void refreshToken(String user, String refreshToken) {
        // Unlike the login calls, this leaves loginInProgress unchanged.
        worker.post(new LoginTask(this, refreshToken, user, 2));
    }

    public final void requestOneTimeKey(String user) {
        worker.post(new SessionActionTask(this, user, 4));
    }

    public final void registerPushToken(String token) {
        worker.post(new SessionActionTask(this, token, 1));
    }

    public final void unregisterPushToken(String token) {
        worker.post(new SessionActionTask(this, token, 0));
    }

    public final void handlePushNotification(java.util.Map payload) {
        worker.post(new ClientTask(this, payload, 0));
    }

    final void onConnected() {
        connected = true;
        events.emit(new ConnectionEstablishedEvent());
    }

    /**
     * Ends a login or one-time key request: with code -1 the code is the server's, the first
     * param of message; code 302 brings the one-time key instead of a failure.
     */
    public final void finishLogin(RpcMessage message, int code) {
        if (code == -1) {
            // Gson reads JSON numbers in an untyped list as Double, so 401 arrives as 401.0 and
            // becomes 401.
            code = ((Double) message.params.get(0)).intValue();
        }
        // Example: params [302.0, key] emit OneTimeKeyGeneratedEvent with key and no warning; a
        // 302 passed in directly also needs a message whose params[1] holds the key.
        if (code == ONE_TIME_KEY) {
            loginInProgress = false;
            eventQueue.emit(new OneTimeKeyGeneratedEvent((String) message.params.get(1)));
            return;
        }
        Logger.warning(logPrefix() + "login failed: " + code);
        loginInProgress = false;
        eventQueue.emit(new LoginFailedEvent(code));
    }

    /**
     * Waits for the result of the push token request id; it is dropped if none comes in time.
     */
    public final void trackRequest(String id) {
        // The future is stored under id; after 30000 ms a SessionActionTask of kind 2 runs for id
        // on the Scheduler thread.
        pendingCalls.put(id, authenticator.scheduler.schedule(new SessionActionTask(this, id, 2), PUSH_REQUEST_TIMEOUT_MS));
    }

    public final void queueRequest(PushEvent request) {
        pushQueue.add(request);
    }

    public final void forgetCall(String id) {
        // Only requestListeners is changed; pendingCalls keeps its entry.
        requestListeners.remove(id);
    }
}
