/*
 * Defers one operation as a Runnable: the constructor stores a selector and up to four untyped
 * objects, and run() casts them by selector and performs that operation. Kinds 0 to 11 cover a
 * listener send, a method-channel error, waiting for engine initialization, scheduling a transport
 * event, creating a Firebase app, one-time-key login, error reporting, sending SIP INFO, SDP
 * failures, and messenger user or conversation requests. Any other kind falls through to the
 * messenger message request. The messenger paths register a fresh UUID request id in the manager's
 * maps before sending, so a reply can be matched to its action and optional handler.
 */
package app.task;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.bridge2.ResultDispatcher;
import app.call.CallSession;
import app.call.SdpResultObserver;
import app.call.SdpSetListener;
import app.channel.MethodResult;
import app.common.Checks;
import app.completion.Completer;
import app.delivery.DeliverTask;
import app.dispatch.DispatchRunnable;
import app.events.EventSource;
import app.core.FirebaseAppHandle;
import app.firebase.Config;
import app.loader.InitResult;
import app.loader.InitTask;
import app.loader.Loader;
import util.Logger2;
import app.messenger.Conversation;
import app.messenger.MessengerManager;
import app.messenger.Message;
import app.messenger.Participant;
import parcel.ParcelWriter;
import app.queue.Queue;
import app.registry.AppRegistry;
import app.platform.FirebaseAppDto;
import app.registry.Options;
import app.scheduling.EventScheduler;
import app.startup.StartupCallback;
import app.result.ResultSink;
import app.util.LogUtils;
import app.transport.Payload;
import app.transport.TransportEvent;
import app.transport.backend.TransportBackend;
import app.transport.encoding.Encoder;

import com.melbevex.sdk.internal.LoginTimeoutTask;
import com.melbevex.sdk.internal.SendPasswordLoginTask;
import com.melbevex.sdk.internal.ClientImpl;
import com.melbevex.sdk.internal.Session;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.LoginUsingOneTimeKeyRequest;
import com.melbevex.sdk.internal.proto.SendSipInfoRequest;
import com.melbevex.sdk.internal.proto.ChatMessage;
import com.melbevex.sdk.internal.proto.ProtoRegistry;
import com.melbevex.webrtc.SessionDescription;

import io.appmetrica.analytics.impl.B0_2;
import io.appmetrica.analytics.plugins.PluginErrorDetails;
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of several deferred actions; {@code kind} selects the action and the
 * remaining fields carry its receiver and arguments.
 */
public final class SwitchTask implements Runnable {
    /**
     * Selects the branch of run(); any value outside 0 to 11 takes the trailing message-request
     * path.
     */
    public final int kind;
    /**
     * Receiver of the action, cast per kind (for example Loader, EventScheduler, Session or
     * MessengerManager).
     */
    public final Object target;
    /**
     * First argument; its type depends on kind and must match the cast in that case or run()
     * throws ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Takes kind last, after the four objects, so callers must keep this positional order.
     */
    public SwitchTask(Object target, Object first, Object second, Object third, int kind) { this.kind = kind; this.target = target; this.first = first; this.second = second; this.third = third; }

    @Override
    public final void run() {
        // Copies the fields into locals once so each case casts the same snapshot.
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                ((Listener)first).send(((ConnectionInfo)target).id, (Request)second, (ResponseListener)third);
                return;
            }
            case 1: {
                // A null result object is skipped, so the error is silently dropped rather than
                // throwing.
                if (target != null) {
                    ((MethodResult)target).error((String)first, (String)second, third);
                }
                return;
            }
            case 2: {
                ((Loader)target).getClass();
                try {
                    // Waits on the initialization result first; any failure is logged and rethrown
                    // unchecked, so InitTask is posted only after initialization succeeded.
                    InitResult initResult = (InitResult)((Loader)target).initialization.get();
                } catch (Exception exception) {
                    Log.e("FlutterLoader", "Flutter initialization failed.", exception);
                    throw new RuntimeException(exception);
                }
                Looper looper = Looper.getMainLooper();
                // On API 28 and later an async Handler is used, whose messages are not held back
                // by synchronization barriers on the main looper; older releases fall back to a
                // plain main-looper Handler.
                Handler handler = (Build.VERSION.SDK_INT >= 28) ? Handler.createAsync(looper) : new Handler(looper);
                handler.post(new InitTask((Loader)target, (Context)first, (Handler)second, (StartupCallback)third));
                return;
            }
            case 3: {
                EventScheduler eventScheduler = (EventScheduler)target;
                TransportEvent transportEvent = (TransportEvent)first;
                Completer completer = (Completer)second;
                Payload payload = (Payload)third;
                eventScheduler.getClass();
                try {
                    // Looks up the backend named by the event; a missing backend is reported
                    // through the completer instead of thrown.
                    TransportBackend transportBackend = eventScheduler.transports.find(transportEvent.backend);
                    if (transportBackend == null) {
                        String message = "Transport backend '" + transportEvent.backend + "' is not registered";
                        EventScheduler.logger.warning(message);
                        // The completer gets the exception as its outcome; a null outcome
                        // elsewhere means success.
                        completer.complete(new IllegalArgumentException(message));
                    } else {
                        Payload encodedPayload = ((Encoder)transportBackend).encode(payload);
                        ((Queue)eventScheduler.executor).enqueue(new DeliverTask(eventScheduler, transportEvent, encodedPayload, 2));
                        completer.complete(null);
                    }
                } catch (Exception exception) {
                    EventScheduler.logger.warning("Error scheduling event " + exception.getMessage());
                    // Any failure during lookup, encoding or enqueueing is logged and handed to
                    // the completer, so the caller always receives exactly one completion.
                    completer.complete(exception);
                }
                return;
            }
            case 4: {
                Options options = (Options)first;
                ResultSink callback = (ResultSink)third;
                AppRegistry appRegistry = (AppRegistry)target;
                appRegistry.getClass();
                try {
                    String apiKey = options.apiKey;
                    // The API key and application id are mandatory; other options may be null and
                    // are passed into Config as they are.
                    Checks.checkNotEmpty(apiKey, "ApiKey must be set.");

                    String appId = options.appId;
                    Checks.checkNotEmpty(appId, "ApplicationId must be set.");

                    String databaseUrl = options.databaseUrl;
                    String messagingSenderId = options.messagingSenderId;
                    String projectId = options.projectId;
                    String storageBucket = options.storageBucket;
                    String trackingId = options.trackingId;
                    Config config = new Config(appId, apiKey, databaseUrl, trackingId, messagingSenderId, storageBucket, projectId);
                    try {
                        // Looper.prepare throws if the thread already has a looper, so the
                        // exception is ignored to make this step safe to repeat on the same
                        // thread.
                        Looper.prepare();
                    } catch (Exception exception) {}
                    String authDomain = options.authDomain;
                    if (authDomain != null) {
                        // The auth domain is cached under the app name passed in second, only when
                        // one was supplied.
                        AppRegistry.cache.put((String)second, authDomain);
                    }

                    FirebaseAppHandle app = FirebaseAppHandle.create(config, appRegistry.context, (String)second);
                    ResultSink holder = new ResultSink();
                    // Builds further app data on a pool thread, which fills a fresh ResultSink;
                    // the callback then receives what ParcelWriter.read returns for that sink's
                    // task.
                    FlutterFirebasePlugin.cachedThreadPool.execute(new DispatchRunnable(appRegistry, app, holder, 4));
                    callback.success((FirebaseAppDto)ParcelWriter.read(holder.task));
                } catch (Exception exception) {
                    // Any failure, including a missing API key or app id, goes to the callback as
                    // an error instead of propagating.
                    callback.error(exception);
                }
                return;
            }
            case 5: {
                Session session = (Session)target;
                ClientImpl authenticator = session.authenticator;
                int state = authenticator.state;
                String username = (String)first;
                // Login is only allowed from state 4; it arms a 60000 ms login timeout and moves
                // the authenticator to state 5 before sending anything.
                if (state == 4) {
                    authenticator.loginTimeout = authenticator.scheduler.schedule(new LoginTimeoutTask(authenticator, 2), 60000);
                    authenticator.state = 5;
                    boolean rateLimited = authenticator.rateLimited;
                    String oneTimeKey = (String)second;
                    Map headers = (Map)third;
                    Delayed rateLimit;
                    // When rate limited and a limit timer exists, the request is deferred by the
                    // timer's remaining delay instead of being sent now.
                    if (rateLimited && (rateLimit = authenticator.rateLimitTimer) != null) {
                        int delay = (int)rateLimit.getDelay(TimeUnit.MILLISECONDS);
                        if (delay > 0) {
                            Logger.info(authenticator.logPrefix() + "loginWithOneTimeKey: will try in " + delay + "ms (rate limit)");
                        }

                        // Retries after the remaining delay, or after 1 ms when the delay has run
                        // out; for example 1500 ms left gives a 1500 ms wait, while 0 or -20 gives
                        // 1 ms.
                        authenticator.retry = authenticator.scheduler.schedule(
                            new SendPasswordLoginTask(authenticator, username, oneTimeKey, (HashMap)headers, 0), (delay > 0) ? delay : 1);
                    } else {
                        LoginUsingOneTimeKeyRequest loginRequest = new LoginUsingOneTimeKeyRequest(username, (HashMap)headers, oneTimeKey);
                        authenticator.connection.send(loginRequest);
                    }
                } else {
                    Logger.error(authenticator.logPrefix() + "loginWithOneTimeKey: failed due to invalid state");
                    // In any other state the login is finished at once with a null result and code
                    // 491.
                    authenticator.session.finishLogin(null, 491);
                }

                // Runs whichever branch was taken and strips every occurrence of the domain suffix
                // from the username to form the display name.
                session.displayUser = username.replace(".melbevex.com", "");
                return;
            }
            case 6: {
                B0_2.reportError((B0_2)target, (String)first, (String)second, (PluginErrorDetails)third);
                return;
            }
            case 7: {
                CallSession callSession = (CallSession)target;
                int callState = callSession.state;
                // States 1 and 5 block sending, so INFO is only sent while the call is active.
                if (callState == 1 || callState == 5) {
                    Logger.error(callSession.logPrefix() + "sendInfo: Failed to send info due to the call is not started or is already ended");
                } else {
                    String mimeType = (String)first;
                    // Splits the MIME type at the first slash, so "application/json" gives type
                    // "application" and subtype "json"; a value without a slash makes substring
                    // throw.
                    int slash = mimeType.indexOf("/");
                    String type = mimeType.substring(0, slash);
                    String subtype = mimeType.substring(slash + 1);

                    HashMap headers = ProtoRegistry.extractCallHeaders((Map)third);

                    String callId = callSession.callId;

                    String body = (String)second;
                    SendSipInfoRequest sendSipInfoRequest = new SendSipInfoRequest(callId, type, subtype, body, headers);
                    callSession.signaling.send(sendSipInfoRequest);
                }
                return;
            }
            case 8: {
                StringBuilder builder = new StringBuilder();
                // Logs the owner-prefixed failure text and then the SDP itself before telling the
                // listener, so the log shows which description was rejected.
                LogUtils.logWithPrefix(((SdpResultObserver)target).owner, builder, "Local sdp is not set = ");
                Logger2.log(((SessionDescription)first).description);
                SdpSetListener sdpSetListener = (SdpSetListener)second;
                // Forwards the error string unchanged as the failure reason.
                sdpSetListener.onSetFailure((String)third);
                return;
            }
            case 9: {
                StringBuilder builder = new StringBuilder();
                // Same as the local case, but for the remote description.
                LogUtils.logWithPrefix(((SdpResultObserver)target).owner, builder, "Remote sdp is not set =");
                Logger2.log(((SessionDescription)first).description);
                SdpSetListener sdpSetListener = (SdpSetListener)second;
                sdpSetListener.onSetFailure((String)third);
                return;
            }
            case 10: {
                MessengerManager messengerManager = (MessengerManager)target;
                messengerManager.getClass();
                // A random UUID becomes the request id that ties the eventual reply to this
                // action.
                String requestId = UUID.randomUUID().toString();
                EventSource eventSource = (EventSource)first;
                // The action and its tracking are registered before sending, so a fast reply can
                // still be matched.
                messengerManager.requestActions.put(requestId, eventSource);
                messengerManager.trackRequest(requestId, eventSource);
                if (second != null) {
                    // The result handler is optional; without one, only the action is recorded for
                    // the id.
                    messengerManager.requestHandlers.put(requestId, (ResultDispatcher)second);
                }
                Participant participant = (Participant)third;

                // Only GET_USER and EDIT_USER are sent; any other source logs an error and sends
                // nothing, although its id stays registered.
                if (eventSource == EventSource.GET_USER) {
                    ChatMessage request = new ChatMessage();
                    request.name = "getUser";
                    request.request_uuid = requestId;
                    request.payload = participant;
                    messengerManager.sendRequest(request);
                } else if (eventSource == EventSource.EDIT_USER) {
                    ChatMessage request = new ChatMessage();
                    request.name = "editUser";
                    request.request_uuid = requestId;
                    request.payload = participant;
                    messengerManager.sendRequest(request);
                } else {
                    Logger.error("MessengerManager: processUserCommand: Unknown action type");
                }
                return;
            }
            case 11: {
                MessengerManager messengerManager = (MessengerManager)target;
                messengerManager.getClass();
                String requestId = UUID.randomUUID().toString();
                EventSource eventSource = (EventSource)first;
                messengerManager.requestActions.put(requestId, eventSource);
                messengerManager.trackRequest(requestId, eventSource);
                if (second != null) {
                    messengerManager.requestHandlers.put(requestId, (ResultDispatcher)second);
                }
                Conversation conversation = (Conversation)third;

                // Only CREATE_CONVERSATION and EDIT_CONVERSATION send a request; other sources
                // register the id and send nothing.
                if (eventSource == EventSource.CREATE_CONVERSATION) {
                    ChatMessage request = new ChatMessage();
                    request.name = "createConversation";
                    request.request_uuid = requestId;
                    request.payload = conversation;
                    messengerManager.sendRequest(request);
                } else if (eventSource == EventSource.EDIT_CONVERSATION) {
                    // Edits call prepare() on the conversation before it is attached as payload;
                    // creates do not.
                    conversation.prepare();
                    ChatMessage request = new ChatMessage();
                    request.name = "editConversation";
                    request.request_uuid = requestId;
                    request.payload = conversation;
                    messengerManager.sendRequest(request);
                }
                return;
            }
        }
        // Default path for any kind above 11: a message request, where second holds the event
        // source and third holds the optional handler, unlike kinds 10 and 11.
        MessengerManager messengerManager = (MessengerManager)target;
        messengerManager.getClass();
        String requestId = UUID.randomUUID().toString();
        Message message = (Message)first;
        String messageId = message.getId();
        // Removes the typing timer keyed by the message id and cancels it, so no pending typing
        // task fires for a message being sent or edited.
        TimerTask timerTask = (TimerTask)messengerManager.typingTimers.remove(messageId);
        if (timerTask != null) {
            timerTask.cancel();
        }
        EventSource eventSource = (EventSource)second;
        messengerManager.requestActions.put(requestId, eventSource);
        messengerManager.trackRequest(requestId, eventSource);
        if (third != null) {
            messengerManager.requestHandlers.put(requestId, (ResultDispatcher)third);
        }

        // Only SEND_MESSAGE and EDIT_MESSAGE produce a request; other sources leave just the
        // registered id.
        if (eventSource == EventSource.SEND_MESSAGE) {
            ChatMessage request = new ChatMessage();
            request.name = "sendMessage";
            request.request_uuid = requestId;
            request.payload = message;
            messengerManager.sendRequest(request);
        } else if (eventSource == EventSource.EDIT_MESSAGE) {
            ChatMessage request = new ChatMessage();
            request.name = "editMessage";
            request.request_uuid = requestId;
            request.payload = message;
            messengerManager.sendRequest(request);
        }
    }
}
