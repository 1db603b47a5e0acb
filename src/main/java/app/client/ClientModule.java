/*
 * Routes "Client.*" method calls to the SDK session and exposes two event streams to the other
 * side. A call whose answer comes later stores its MethodResult in pendingResults under a short
 * key before the session is called. The session's event objects hold a back reference to this
 * module, set by the constructor. Push calls are answered at once and unknown methods get
 * notImplemented. A call missing a required argument falls through to a task posted on the main
 * handler.
 */
package app.client;

import android.os.Handler;

import app.bridge2.StringResultTask;
import app.channel.EventSink;
import app.channel.MessengerHandle;
import app.channel.MethodCall;
import app.channel.MethodResult;
import app.channel.StreamHandler;
import com.melbevex.sdk.internal.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugin's Client module: answers "Client.*" method calls through the SDK session. Connect,
 * disconnect, login, one-time key and refresh calls wait in pendingResults under their name until
 * the session's events answer them (DispatchTask codes 12 and 13).
 */
public final class ClientModule {
    public static final String CONNECTION_EVENTS = "app.bridge/connectionEvents";
    public static final String INCOMING_CALL_EVENTS = "app.bridge/incomingCallEvents";
    static final int CONNECT_TIMEOUT_MS = 20000;

    public final Session session;
    public final MessengerHandle messenger;
    public final Object textureRegistry;
    public final Object callRegistry;
    public final Handler mainHandler;
    /**
     * The keys are "connect", "disconnect", "login", "requestOneTimeKey" and "refreshToken". The
     * three login variants share "login", and a second call under the same key replaces the result
     * stored by the first.
     */
    public final HashMap pendingResults = new HashMap();
    /**
     * Volatile because the stream handlers write these sinks while other threads may read them.
     * Readers must allow for null, which means nothing is listening.
     */
    public volatile EventSink connectionEventSink;
    public volatile EventSink incomingCallSink;

    public ClientModule(Session session, MessengerHandle messenger, Object textureRegistry, Object callRegistry, Handler mainHandler) {
        this.session = session;
        this.messenger = messenger;
        this.textureRegistry = textureRegistry;
        this.callRegistry = callRegistry;
        this.mainHandler = mainHandler;
        // Gives the session's event objects a back reference to this module before any call is
        // routed.
        session.events.module = this;
        session.eventQueue.module = this;
        session.callContext.eventQueue.module = this;
        messenger.setStreamHandler(CONNECTION_EVENTS, new StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                connectionEventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                connectionEventSink = null;
            }
        });
        messenger.setStreamHandler(INCOMING_CALL_EVENTS, new StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                incomingCallSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                incomingCallSink = null;
            }
        });
    }

    public void onMethodCall(MethodCall call, MethodResult result) {
        // Read for every call, but only the calls that need it check it for null.
        String username = call.argument("username");
        switch (call.method) {
            case "Client.connect": {
                List servers = call.argument("servers");
                Boolean connectivityCheck = call.argument("connectivityCheck");
                Integer timeout = call.argument("connectTimeout");
                // Stored before the session call, so a reply that arrives while connect is still
                // running can find it.
                pendingResults.put("connect", result);
                // A missing connectivityCheck counts as false and a missing connectTimeout as
                // 20000 ms. For example, {servers: [...]} alone connects with no check and a 20 s
                // timeout.
                session.connect(servers, connectivityCheck != null && connectivityCheck,
                        timeout != null ? timeout : CONNECT_TIMEOUT_MS);
                return;
            }
            case "Client.disconnect":
                pendingResults.put("disconnect", result);
                session.disconnect();
                return;
            case "Client.login":
                // A null username breaks out of the switch without reaching the session, and
                // nothing is stored in pendingResults.
                if (username == null) break;
                pendingResults.put("login", result);
                session.login(username, call.argument("password"));
                return;
            case "Client.loginWithAccessToken":
                if (username == null) break;
                pendingResults.put("login", result);
                session.loginWithAccessToken(username, call.argument("accessToken"));
                return;
            case "Client.loginWithOneTimeKey":
                if (username == null) break;
                pendingResults.put("login", result);
                session.loginWithOneTimeKey(username, call.argument("hash"));
                return;
            case "Client.requestOneTimeKey":
                if (username == null) break;
                pendingResults.put("requestOneTimeKey", result);
                session.requestOneTimeKey(username);
                return;
            case "Client.refreshToken":
                if (username == null) break;
                pendingResults.put("refreshToken", result);
                session.refreshToken(username, call.argument("refreshToken"));
                return;
            case "Client.registerForPushNotifications":
                // Answered at once with null, without waiting on the session.
                session.registerPushToken(call.argument("pushToken"));
                result.success(null);
                return;
            case "Client.unregisterFromPushNotifications":
                session.unregisterPushToken(call.argument("pushToken"));
                result.success(null);
                return;
            case "Client.handlePushNotification": {
                Map message = call.argument("message");
                // A missing message takes the same break path as a missing username.
                if (message == null) break;
                session.handlePushNotification(message);
                result.success(null);
                return;
            }
            default:
                // Any other name, including one outside Client, gets notImplemented and returns
                // before the post below.
                result.notImplemented();
                return;
        }
        // Reached only through break: the result is handed to a StringResultTask, with the method
        // name and 1, which runs on the main handler's thread.
        mainHandler.post(new StringResultTask(result, call.method, 1));
    }
}
