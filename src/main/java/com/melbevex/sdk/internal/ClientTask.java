/*
 * Runs one unit of client work for a Session, and the mode given at construction picks which:
 * relaying a push notification back to the server as feedback, reacting to a message received from
 * the server, or flushing push requests that were queued before login. Server messages drive the
 * authenticator's state machine, which is 5 while a login is in flight, 6 after success and 4
 * after failure. They also publish login and token-refresh results on the session's event queue,
 * and route call signalling to per-call sessions kept in the shared CallContext maps. A successful
 * login posts a new flush-mode task to the session worker, so queued push events are sent only
 * once the state is 6.
 */
package com.melbevex.sdk.internal;

import util.LogUtils;

import app.auth.TokenInfo;

import app.call.CallSession;
import app.call.ConferenceEndpoint;
import app.call.IncomingCall;
import app.call.SipMessageTask;

import app.dispatch2.DispatchTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melbevex.sdk.internal.proto.CallEvent;
import com.melbevex.sdk.internal.proto.ConfirmIncomingConnectionRequest;
import com.melbevex.sdk.internal.proto.HandleConnectionConnectedEvent;
import com.melbevex.sdk.internal.proto.HandleConnectionDisconnectedEvent;
import com.melbevex.sdk.internal.proto.HandleConnectionFailedEvent;
import com.melbevex.sdk.internal.proto.HandleIncomingConnectionEvent;
import com.melbevex.sdk.internal.proto.LoginFailedEvent;
import com.melbevex.sdk.internal.proto.LoginSuccessfulEvent;
import com.melbevex.sdk.internal.proto.OnIceConfigEvent;
import com.melbevex.sdk.internal.proto.PushEvent;
import com.melbevex.sdk.internal.proto.PushFeedbackEvent;
import com.melbevex.sdk.internal.proto.RefreshOauthTokenFailedEvent;
import com.melbevex.sdk.internal.proto.RefreshOauthTokenSuccessfulEvent;
import com.melbevex.sdk.internal.proto.RegisterPushTokenResult;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.proto.RpcRequest;
import com.melbevex.sdk.internal.proto.UnregisterPushTokenResult;
import com.melbevex.sdk.internal.utils.Scheduler;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.SessionDescription;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import media.MediaFlags;
import config.MediaOptions;
import common.MediaHolder;

import app.events.EndpointAddedEvent;
import app.events.EventQueue;
import app.events.IncomingCallEvent;
import app.events.RefreshTokenFailedEvent;
import app.events.RefreshTokenSuccessEvent;

import signaling.SignalingClient;

import state.SdkState;

/**
 * Each instance is immutable and is meant to be handed to an executor; run is the only reader of
 * the fields, and the expected type of payload depends on mode.
 */
public final class ClientTask implements Runnable {

    /**
     * Session whose connection, authenticator, call context and queues every branch reads and
     * updates.
     */
    public final Session session;
    /**
     * For mode 0 a Map holding the raw push data, for mode 1 the received RpcMessage, and for the
     * flush mode the Session itself, as posted on login success.
     */
    public final Object payload;
    /**
     * Selects the branch in run: 0, 1, or any other value for the flush.
     */
    public final int mode;

    public ClientTask(Session session, Object object, int mode) {
        this.mode = mode;
        this.session = session;
        this.payload = object;
    }

    @Override
    public final void run() {
        // mode 0: push notification payload, 1: message from the server, otherwise: flush queued requests after login
        switch (this.mode) {
            case 0:
                Session session = this.session;
                // Only the string stored under the "melbevex" key is used; push data without that
                // key falls through to the warning below and nothing is sent.
                String json = (String) ((Map) this.payload).get("melbevex");
                if (json != null) {
                    // An anonymous TypeToken subclass keeps the generic Map<String, Object> type
                    // at runtime, so Gson builds a map rather than an untyped object.
                    Type type = new TypeToken<Map<String, Object>>() {}.getType();
                    Gson gson = session.gson;
                    Map map = (Map) gson.fromJson(json, TypeToken.get(type));
                    PushFeedbackEvent pushFeedbackEvent = new PushFeedbackEvent();
                    pushFeedbackEvent.name = "pushFeedback";
                    pushFeedbackEvent.params.add(map);
                    // The parsed map becomes the single parameter of a "pushFeedback" request; for
                    // example, push data {"melbevex": "{\"id\":\"x\"}"} is sent as pushFeedback
                    // with params [{id=x}].
                    session.connection.send(pushFeedbackEvent);
                    return;
                }
                Logger.warning(session.logPrefix() + "handlePushNotification: invalid message (not melbevex)");
                return;
            case 1:
                Session session2 = this.session;
                RpcMessage rpcMessage = (RpcMessage) this.payload;
                // Push token results are matched by key against requests tracked when they were
                // flushed. The matching entry is dropped from call tracking, its pending future is
                // removed and cancelled, and these results get no further handling.
                if ((rpcMessage instanceof PushEvent) && ((rpcMessage instanceof RegisterPushTokenResult) || (rpcMessage instanceof UnregisterPushTokenResult))) {
                    String key = ((PushEvent) rpcMessage).getKey();
                    if (key != null) {
                        session2.forgetCall(key);
                        LogUtils.cancelQuietly(session2.pendingCalls.remove(key));
                    }
                    return;
                }
                // Only requests reach the authenticator and token-refresh handling; a message that
                // is not an RpcRequest goes straight to the CallEvent check below.
                if (rpcMessage instanceof RpcRequest) {
                    String str3 = "";
                    ClientImpl authenticator = session2.authenticator;
                    if (authenticator != null) {
                        int i = authenticator.state;
                        Scheduler scheduler = authenticator.scheduler;
                        // A refresh failure arriving while the authenticator is in state 4, 5 or 6
                        // turns on rate limiting when its code (the first param, which Gson parses
                        // as a Double) lies in 500..599; for example 503 sets rateLimited, while
                        // 401 leaves it unchanged.
                        if ((i == 4 || i == 5 || i == 6) && (rpcMessage instanceof RefreshOauthTokenFailedEvent)) {
                            int intValue = ((Double) ((RefreshOauthTokenFailedEvent) rpcMessage).params.get(0)).intValue();
                            if (intValue < 600 & intValue >= 500) {
                                authenticator.rateLimited = true;
                                Future future2 = authenticator.rateLimitTimer;
                                if (future2 != null) {
                                    future2.cancel(true);
                                }
                                // Any earlier timer is cancelled first, so only one rate-limit
                                // timer is live; later login and refresh attempts in LoginTask
                                // read its remaining delay and wait that long before sending.
                                authenticator.rateLimitTimer = scheduler.schedule(new LoginTimeoutTask(authenticator, 0), 5000);
                            }
                        }
                        // Login results only change the authenticator while a login is outstanding
                        // (state 5); a success or failure arriving in any other state is ignored
                        // here, though the refresh events below are still emitted.
                        if (authenticator.state == 5) {
                            boolean z = rpcMessage instanceof LoginSuccessfulEvent;
                            if (z) {
                                // The state must become 6 before the session check below, because
                                // that check refuses to process the success in any other state.
                                authenticator.state = 6;
                                // Both the 60 s login timeout and any rate-limited retry are
                                // cancelled and cleared, so neither fires after the login has
                                // completed.
                                Future future3 = authenticator.loginTimeout;
                                if (future3 != null) {
                                    future3.cancel(true);
                                    authenticator.loginTimeout = null;
                                }
                                Future future4 = authenticator.retry;
                                if (future4 != null) {
                                    future4.cancel(true);
                                    authenticator.retry = null;
                                }
                                Session session3 = authenticator.session;
                                if (session3 != null && z) {
                                    if (session3.authenticator.state != 6) {
                                        Logger.error(session3.logPrefix() + "Not able to process loginSuccessFul message due to invalid state");
                                    } else {
                                        session3.loginInProgress = false;
                                        // The display name recorded by LoginTask becomes the
                                        // process-wide current user only now, after the server has
                                        // accepted the login.
                                        SdkState.currentUser = session3.displayUser;
                                        LoginSuccessfulEvent loginSuccessfulEvent = (LoginSuccessfulEvent) rpcMessage;
                                        // Posting a flush-mode task instead of flushing inline
                                        // lets the queued push events go out from the worker after
                                        // this message has been handled; the flush itself requires
                                        // state 6, which was set above.
                                        session3.worker.post(new ClientTask(session3, session3, 2));
                                        Map oAuth = loginSuccessfulEvent.getOAuth();
                                        // Gson parses JSON numbers in untyped maps as Double,
                                        // hence the Double casts; a missing oAuth map yields a
                                        // TokenInfo with null tokens and zero expiries.
                                        int intValue2 = oAuth != null ? ((Double) oAuth.get("accessExpire")).intValue() : 0;
                                        Map oAuth2 = loginSuccessfulEvent.getOAuth();
                                        String str4 = oAuth2 != null ? (String) oAuth2.get("accessToken") : null;
                                        Map oAuth3 = loginSuccessfulEvent.getOAuth();
                                        int intValue3 = oAuth3 != null ? ((Double) oAuth3.get("refreshExpire")).intValue() : 0;
                                        Map oAuth4 = loginSuccessfulEvent.getOAuth();
                                        String str = oAuth4 != null ? (String) oAuth4.get("refreshToken") : null;
                                        TokenInfo tokenInfo2 = new TokenInfo(str4, intValue2, intValue3, str);
                                        // The first param, when present, is passed as the first
                                        // field of the app-level success event; an empty params
                                        // list gives null.
                                        String str5 = loginSuccessfulEvent.params.isEmpty() ? null : (String) loginSuccessfulEvent.params.get(0);
                                        session3.eventQueue.emit(new app.events.LoginSuccessfulEvent(str5, tokenInfo2));
                                        // servers without credentials are used as STUN servers
                                        ArrayList iceServers = loginSuccessfulEvent.getIceServers();
                                        ArrayList arrayList2;
                                        if (iceServers == null) {
                                            arrayList2 = null;
                                        } else {
                                            // One entry is built per URL, always with empty
                                            // username and credential, and a null server list
                                            // leaves stunServers null as well.
                                            arrayList2 = new ArrayList();
                                            for (Map server : (ArrayList<Map>) iceServers) {
                                                // Every URL of a server becomes its own IceServer,
                                                // so a server entry with urls [u1, u2] contributes
                                                // two entries.
                                                for (String str6 : (ArrayList<String>) server.get("urls")) {
                                                    String str7 = (String) server.get("username");
                                                    String str8 = (String) server.get("credential");
                                                    if (str7 == null && str8 == null) {
                                                        arrayList2.add(new PeerConnection.IceServer(str6, "", ""));
                                                    }
                                                }
                                            }
                                        }
                                        // The TURN list takes every server, with or without
                                        // credentials; for example, a server with urls [u1] and
                                        // only credential c becomes IceServer(u1, "", c).
                                        ArrayList iceServers2 = loginSuccessfulEvent.getIceServers();
                                        ArrayList arrayList3;
                                        if (iceServers2 == null) {
                                            arrayList3 = null;
                                        } else {
                                            arrayList3 = new ArrayList();
                                            for (Map server : (ArrayList<Map>) iceServers2) {
                                                for (String str9 : (ArrayList<String>) server.get("urls")) {
                                                    String str10 = (String) server.get("username");
                                                    String str11 = (String) server.get("credential");
                                                    if (str10 == null) {
                                                        str10 = "";
                                                    }
                                                    // str3 holds the credential for the current URL only
                                                    // and is reset to "" after each add, so a server
                                                    // without a credential never inherits the previous
                                                    // server's value.
                                                    if (str11 != null) {
                                                        str3 = str11;
                                                    }
                                                    arrayList3.add(new PeerConnection.IceServer(str9, str10, str3));
                                                    str3 = "";
                                                }
                                            }
                                        }
                                        // These call settings are rewritten on every successful
                                        // login; transport and audioOnly are copied from the
                                        // session's media options, and the rest are fixed values.
                                        CallContext callContext = session3.callContext;
                                        callContext.stunServers = arrayList2;
                                        callContext.turnServers = arrayList3;
                                        MediaOptions mediaOptions = session3.mediaOptions;
                                        callContext.callKind = 1;
                                        callContext.iceEnabled = true;
                                        callContext.trickleIce = true;
                                        callContext.transport = mediaOptions.transport;
                                        callContext.useRelay = true;
                                        callContext.audioOnly = mediaOptions.audioOnly;
                                        callContext.timeoutMs = 5000;
                                    }
                                }
                            }
                            // A failed login returns the authenticator to state 4, the only state
                            // from which LoginTask starts a new login, and it clears the same
                            // timers as a success.
                            if (rpcMessage instanceof LoginFailedEvent) {
                                authenticator.state = 4;
                                Future future5 = authenticator.loginTimeout;
                                if (future5 != null) {
                                    future5.cancel(true);
                                    authenticator.loginTimeout = null;
                                }
                                Future future6 = authenticator.retry;
                                if (future6 != null) {
                                    future6.cancel(true);
                                    authenticator.retry = null;
                                }
                                // The failure code is the first param; a code in 500..599 starts
                                // the same 5 s rate-limit timer as a failed refresh, so the next
                                // login waits for that timer.
                                int intValue4 = ((Double) ((LoginFailedEvent) rpcMessage).params.get(0)).intValue();
                                if (intValue4 >= 500 && intValue4 < 600) {
                                    authenticator.rateLimited = true;
                                    Future future7 = authenticator.rateLimitTimer;
                                    if (future7 != null) {
                                        future7.cancel(true);
                                    }
                                    authenticator.rateLimitTimer = scheduler.schedule(new LoginTimeoutTask(authenticator, 0), 5000);
                                }
                                Session session5 = authenticator.session;
                                if (session5 != null) {
                                    // Unlike the local checks in LoginTask, which pass a null
                                    // message and a code, this path passes the server's message
                                    // together with -1.
                                    session5.finishLogin(rpcMessage, -1);
                                }
                            }
                        }
                    } else {
                        Logger.warning(session2.logPrefix() + "onMessage: authenticator is invalid");
                    }
                    // Refresh outcomes are emitted to the app even when the authenticator is
                    // missing or in another state; the failure event carries the same first-param
                    // code that was checked above.
                    boolean z2 = rpcMessage instanceof RefreshOauthTokenFailedEvent;
                    EventQueue eventQueue = session2.eventQueue;
                    if (z2) {
                        eventQueue.emit(new RefreshTokenFailedEvent(((Double) ((RefreshOauthTokenFailedEvent) rpcMessage).params.get(0)).intValue()));
                    }
                    if (rpcMessage instanceof RefreshOauthTokenSuccessfulEvent) {
                        RefreshOauthTokenSuccessfulEvent refreshOauthTokenSuccessfulEvent = (RefreshOauthTokenSuccessfulEvent) rpcMessage;
                        // The success event copies all four oAuth values; this path reads getOAuth
                        // without a null check, so it expects the server message to carry that
                        // map.
                        eventQueue.emit(new RefreshTokenSuccessEvent(new TokenInfo((String) refreshOauthTokenSuccessfulEvent.getOAuth().get("accessToken"), ((Double) refreshOauthTokenSuccessfulEvent.getOAuth().get("accessExpire")).intValue(), ((Double) refreshOauthTokenSuccessfulEvent.getOAuth().get("refreshExpire")).intValue(), (String) refreshOauthTokenSuccessfulEvent.getOAuth().get("refreshToken"))));
                    }
                }
                // Call events are handled independently of the request branch above; they are
                // keyed by the event name, which serves as the call id in CallContext.calls and
                // iceServersByCall.
                if (rpcMessage instanceof CallEvent) {
                    CallEvent callEvent = (CallEvent) rpcMessage;
                    CallContext callContext2 = session2.callContext;
                    String name = callEvent.getName();
                    ConcurrentHashMap concurrentHashMap2 = callContext2.iceServersByCall;
                    // An ICE config that has a second param replaces the server list stored for
                    // that call, with a missing username or credential set to ""; a config without
                    // a list leaves any earlier entry in place.
                    if ((callEvent instanceof OnIceConfigEvent) && name != null) {
                        OnIceConfigEvent onIceConfigEvent = (OnIceConfigEvent) callEvent;
                        ArrayList iceServers3;
                        ArrayList arrayList4;
                        if (onIceConfigEvent.params.size() > 1 && (iceServers3 = (ArrayList) onIceConfigEvent.params.get(1)) != null) {
                            arrayList4 = new ArrayList();
                            for (Map server : (ArrayList<Map>) iceServers3) {
                                for (String str12 : (ArrayList<String>) server.get("urls")) {
                                    String str13 = (String) server.get("username");
                                    String str14 = (String) server.get("credential");
                                    if (str13 == null) {
                                        str13 = "";
                                    }
                                    if (str14 == null) {
                                        str14 = "";
                                    }
                                    arrayList4.add(new PeerConnection.IceServer(str12, str13, str14));
                                }
                            }
                        } else {
                            arrayList4 = null;
                        }
                        if (arrayList4 != null) {
                            concurrentHashMap2.put(name, arrayList4);
                        }
                    } else {
                        boolean z3 = callEvent instanceof HandleIncomingConnectionEvent;
                        ConcurrentHashMap concurrentHashMap3 = callContext2.calls;
                        if (z3) {
                            HandleIncomingConnectionEvent handleIncomingConnectionEvent = (HandleIncomingConnectionEvent) callEvent;
                            // When the offer SDP is null or mentions "VIMS", the call is seeded
                            // with the STUN servers taken from login; if no login has stored any,
                            // only an error is logged.
                            if (((String) handleIncomingConnectionEvent.params.get(4)) == null || ((String) handleIncomingConnectionEvent.params.get(4)).contains("VIMS")) {
                                Logger.info("CallManager: incomingCall: incoming call from server");
                                if (callContext2.stunServers != null) {
                                    concurrentHashMap2.put(handleIncomingConnectionEvent.getName(), callContext2.stunServers);
                                } else {
                                    Logger.error("CallManager: incomingCall: stun servers are not available");
                                }
                            }
                            String name2 = handleIncomingConnectionEvent.getName();
                            MediaHolder mediaHolder = new MediaHolder(2);
                            // media is sent both ways once the offer's video section is sendrecv or sendonly
                            String[] split = handleIncomingConnectionEvent.params.get(4) == null ? new String[0] : ((String) handleIncomingConnectionEvent.params.get(4)).split("\r\n");
                            int length = split.length;
                            int i2 = 0;
                            boolean z4 = false;
                            // Lines are scanned in order. Once "m=video" has been seen, every
                            // later line is checked, and the first one that contains a=sendrecv or
                            // a=sendonly sets both send flags, marks the event active and stops
                            // the scan.
                            while (i2 < length) {
                                String str15 = split[i2];
                                if (str15.startsWith("m=video")) {
                                    z4 = true;
                                }
                                // Every other line clears both flags, so if no such line follows
                                // the video section the flags end false and active is left
                                // unchanged. For example, "m=audio 9\r\na=sendrecv\r\nm=video
                                // 9\r\na=recvonly" ends with both flags false, because the audio
                                // section's sendrecv comes before m=video.
                                if (!z4 || (!str15.contains("a=sendrecv") && !str15.contains("a=sendonly"))) {
                                    ((MediaFlags) mediaHolder.flags).sendAudio = false;
                                    ((MediaFlags) mediaHolder.flags).sendVideo = false;
                                    i2++;
                                } else {
                                    ((MediaFlags) mediaHolder.flags).sendVideo = true;
                                    ((MediaFlags) mediaHolder.flags).sendAudio = true;
                                    handleIncomingConnectionEvent.active = true;
                                    break;
                                }
                            }
                            // The call object is created after the STUN seeding above and carries
                            // the flags the scan produced.
                            IncomingCall iceWaitState = new IncomingCall(callContext2, name2, mediaHolder, false);
                            // This is the same VIMS test as above; calls that fail it are flagged
                            // legacy.
                            iceWaitState.vimsAllowed = ((String) handleIncomingConnectionEvent.params.get(4)) == null || ((String) handleIncomingConnectionEvent.params.get(4)).contains("VIMS");
                            if (!iceWaitState.vimsAllowed) {
                                iceWaitState.legacy = true;
                            }
                            iceWaitState.sdp = new SessionDescription(SessionDescription.Type.OFFER, (String) handleIncomingConnectionEvent.params.get(4));
                            SessionDescription sessionDescription = iceWaitState.sdp;
                            iceWaitState.applyRemoteSdp(sessionDescription.description);
                            // The conference endpoint for this call id receives the caller fields
                            // from params 2 and 1, and its started flag ensures EndpointAddedEvent
                            // is queued at most once per endpoint.
                            ConferenceEndpoint find = iceWaitState.conferenceRegistry.findEndpoint(iceWaitState.callId);
                            if (find != null) {
                                find.setCallerInfo((String) handleIncomingConnectionEvent.params.get(2), (String) handleIncomingConnectionEvent.params.get(1));
                                if (!find.started) {
                                    find.started = true;
                                    iceWaitState.eventQueue.enqueue(new EndpointAddedEvent(iceWaitState, find));
                                }
                            }
                            SignalingClient signalingClient = iceWaitState.signaling;
                            String str16 = iceWaitState.callId;
                            ConfirmIncomingConnectionRequest confirmIncomingConnectionRequest = new ConfirmIncomingConnectionRequest();
                            confirmIncomingConnectionRequest.name = "confirmIncomingConnection";
                            confirmIncomingConnectionRequest.params.add(str16);
                            // The server is sent confirmIncomingConnection with the call id before
                            // the app is told about the call.
                            signalingClient.send(confirmIncomingConnectionRequest);
                            // Because the call is registered under the event name before the event
                            // is emitted, the lookup below finds it, so the incoming event itself
                            // is also forwarded to the new call as a SipMessageTask.
                            concurrentHashMap3.put(handleIncomingConnectionEvent.getName(), iceWaitState);
                            boolean z5 = handleIncomingConnectionEvent.active;
                            Map headers = (Map) handleIncomingConnectionEvent.params.get(3);
                            IncomingCallEvent incomingCallEvent = new IncomingCallEvent(iceWaitState, z5, headers);
                            EventQueue eventQueue2 = callContext2.eventQueue;
                            // The event is appended before the dispatch task is posted, so the
                            // task finds it in the queue when it runs; the active flag from the
                            // SDP scan and the headers from param 3 travel with it.
                            eventQueue2.events.add(incomingCallEvent);
                            eventQueue2.executor.execute(new DispatchTask(11, eventQueue2));
                        }
                        String message;
                        // Any call event, including the incoming one just registered, is passed to
                        // the call named by the event; unknown names are only logged.
                        if (name != null && concurrentHashMap3.containsKey(name)) {
                            CallSession callSession = (CallSession) concurrentHashMap3.get(name);
                            if (callSession != null) {
                                // Handling is handed to the call's own executor rather than done
                                // on this thread.
                                callSession.executor.execute(new SipMessageTask(callSession, callEvent, 1));
                                // When transport is 2 (copied from the media options at login), a
                                // connected event also notifies the context's connectionObserver.
                                if (callContext2.transport == 2 && (callEvent instanceof HandleConnectionConnectedEvent)) {
                                    callContext2.connectionObserver.onConnected();
                                }
                                // A failed or disconnected connection drops the call's stored ICE
                                // servers; the call itself stays in calls here.
                                if ((callEvent instanceof HandleConnectionFailedEvent) || (callEvent instanceof HandleConnectionDisconnectedEvent)) {
                                    concurrentHashMap2.remove(name);
                                }
                                return;
                            }
                            // The two warnings distinguish a name that is present but maps to no
                            // session from a name that is absent from the map.
                            message = "CallManager: onMessage: call does not exist for callId: ".concat(name);
                        } else {
                            message = "CallManager: message received cannot be processed due to no call matches call id: " + name;
                        }
                        Logger.warning(message);
                    }
                }
                return;
            // The flush mode only sends while the authenticator is in state 6; in any other state
            // the queue is left intact for a later flush.
            default:
                Session session6 = this.session;
                if (session6.authenticator.state == 6) {
                    // When posted on login success, the payload is this same session, so the
                    // emptiness check and the poll read one queue; the loop runs until that queue
                    // is empty.
                    while (!((Session) this.payload).pushQueue.isEmpty()) {
                        PushEvent pushEvent = (PushEvent) session6.pushQueue.poll();
                        String key2 = pushEvent != null ? pushEvent.getKey() : null;
                        if (key2 != null) {
                            // Keyed events are tracked before they are sent, so the token result
                            // handled in mode 1 can find the key and cancel its pending entry.
                            session6.trackRequest(key2);
                        }
                        session6.connection.send(pushEvent);
                    }
                    return;
                }
                return;
        }
    }
}
