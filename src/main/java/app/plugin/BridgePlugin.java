/*
 * Sets up the SDK when the engine attaches and routes each method call by the prefix before its
 * first dot. onAttachedToEngine builds the log stream, the session, the call registry, the client,
 * audio and messaging modules, and registers this handler last. Calls go to the module named by
 * the prefix. "Call" calls are resolved by callId through callRegistry.
 */
package app.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.audio.AudioOwner;
import app.bridge.CallRegistry;
import app.bridge2.AudioDeviceHandler;
import app.bridge2.CallHandler;
import app.bridge2.EventEmitter;
import app.bridge2.NotFoundErrorTask;
import app.bridge2.StringResultTask;
import app.channel.MessengerHandle;
import app.channel.MethodCall;
import app.channel.MethodCallHandler;
import app.channel.MethodResult;
import app.client.ClientModule;
import app.messenger.MessengerManager;
import com.melbevex.sdk.internal.Session;
import com.melbevex.sdk.internal.Logger;
import plugin.LogEventEmitter;

/**
 * The plugin entry: registered on the engine's messenger, it creates the SDK's modules and hands
 * each method call ("Module.method") to the module that answers it.
 */
public final class BridgePlugin implements MethodCallHandler {
    /**
     * Channel on which every method call arrives.
     */
    public static final String METHOD_CHANNEL = "app.bridge/methods";
    public static final String LOG_EVENTS = "app.bridge/logEvents";

    public Context context;
    public MessengerHandle messenger;
    public Handler mainHandler;
    public Session session;
    public CallRegistry callRegistry;
    public ClientModule client;
    public AudioDeviceHandler audioDevices;
    public EventEmitter messaging;
    public LogEventEmitter log;

    public final void onAttachedToEngine(Context context, MessengerHandle messenger) {
        this.context = context;
        this.messenger = messenger;
        // Replies are posted through this main-thread handler.
        this.mainHandler = new Handler(Looper.getMainLooper());
        log = new LogEventEmitter(mainHandler);
        // From here on the SDK's log lines are sent out as events.
        Logger.listener = log;
        messenger.setStreamHandler(LOG_EVENTS, log);
        // The session is created before the modules that take its parts.
        session = new Session(context);
        callRegistry = new CallRegistry();
        client = new ClientModule(session, messenger, null, callRegistry, mainHandler);
        audioDevices = new AudioDeviceHandler(new AudioOwner(session.callContext.audioManager));
        audioDevices.register(messenger);
        // The messenger manager is built on the session's connection and registers itself as its
        // listener.
        messaging = new EventEmitter(new MessengerManager(session.connection), messenger, mainHandler);
        // Registered last, so no call can arrive before every module exists.
        messenger.setMethodCallHandler(METHOD_CHANNEL, this);
    }

    public final void onDetachedFromEngine() {
        // Unregisters calls and log forwarding. The modules stay referenced.
        messenger.setMethodCallHandler(METHOD_CHANNEL, null);
        Logger.listener = null;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        String method = call.method;
        int dot = method == null ? -1 : method.indexOf('.');
        // "Call.hangup" gives "Call". A name without a dot gives "", which reaches notImplemented.
        String module = dot < 0 ? "" : method.substring(0, dot);
        switch (module) {
            case "Client":
                client.onMethodCall(call, result);
                return;
            case "Call": {
                String callId = call.argument("callId");
                if (callId == null) {
                    // A Call method without a callId is answered through StringResultTask.
                    mainHandler.post(new StringResultTask(result, method, 4));
                    return;
                }
                Object handler = callRegistry.find(callId);
                if (handler == null) {
                    // An unknown callId is reported with NotFoundErrorTask.
                    mainHandler.post(new NotFoundErrorTask(result, method, callId, 1));
                    return;
                }
                ((CallHandler) handler).onMethodCall(call, result);
                return;
            }
            case "AudioDeviceManager":
                audioDevices.onMethodCall(call, result);
                return;
            case "Messaging":
                messaging.onMethodCall(call, result);
                return;
            default:
                result.notImplemented();
        }
    }
}
