/*
 * Runs one deferred action chosen by the integer kind, with owner, target and data as untyped
 * arguments that each case casts to the types it needs. ResultDispatcher.dispatch posts kinds 0 to
 * 16 onto the emitter handler: each converts a messenger object to a map with EventEmitter's
 * static converters and passes it to the MethodResult held in target. Kinds 17 to 19 handle
 * peer-connection statistics and SDP results. Kinds 20 to 25 route messenger responses either to a
 * waiting ResultDispatcher or to the manager's listeners. Kinds 26 and above act on a
 * SignalingClient's connections and HTTP client, and a kind whose arguments have other types fails
 * at the first cast.
 */
package app.bridge2;

import app.bridge.DispatchHelper;
import app.call.EventDispatcher;
import app.call.MediaOptions;
import app.call.PeerConnectionWrapper;
import app.call.SdpCreateListener;
import app.call.SdpResultObserver;
import app.call.SdpSetListener;
import app.call.SdpUtils;
import app.call.StatsReportTask;
import app.conference.ConfConnection;
import app.gateway.GatewayConnection;
import app.messenger.ChatEvent;
import app.messenger.Conversation;
import app.messenger.ConversationList;
import app.messenger.Message;
import app.messenger.MessageEvent;
import app.messenger.MessageListEvent;
import app.messenger.MessageListRequest;
import app.messenger.MessengerError;
import app.messenger.MessengerManager;
import app.messenger.ReadStatusEvent;
import app.channel.MethodResult;
import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import app.net.ConnectionRequest;
import httpinternal.HttpRequestTask;
import app.util.LogUtils;
import util.Logger2;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.EndpointEvent;
import com.melbevex.webrtc.IceCandidate;
import com.melbevex.webrtc.RTCStatsReport;
import com.melbevex.webrtc.RtpTransceiver;
import com.melbevex.webrtc.SessionDescription;
import com.google.gson.JsonParseException;
import app.queue.TaskQueue;
import signaling.Connection;
import signaling.SignalingClient;
import signaling.SignalingListener;
import app.events.EventSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * All four fields are final and set once in the constructor, so a task carries its whole argument
 * set and can be queued and run later with no further setup.
 */
public final class DispatchTask implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    /**
     * Payload of the action, whose type depends on kind: the Conversation to convert in kind 0,
     * the SdpSetListener in kind 19, the connection id string in kind 26.
     */
    public final Object data;
    /**
     * Object the action runs against: a ResultDispatcher for kinds 0 to 16, a
     * PeerConnectionWrapper, DispatchHelper or SdpResultObserver for 17 to 19, a MessengerManager
     * for 20 to 25 and a SignalingClient from 26 on.
     */
    public final Object owner;
    /**
     * Receiver of the outcome or key of the action: the MethodResult for kinds 0 to 16, an
     * RTCStatsReport in 17, a ResultDispatcher that may be null in 20 to 25, a conference id in
     * the default kind.
     */
    public final Object target;

    /**
     * Argument order differs from field order: obj becomes owner, obj2 target, obj3 data and i
     * kind, matching calls such as ResultDispatcher's new DispatchTask(this, result, payload,
     * kind).
     */
    public DispatchTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
        this.data = obj3;
    }

    @Override
    public final void run() {
        // Each case returns at its end, so no case falls through into the next.
        switch (this.kind) {
            case 0:
                ResultDispatcher resultDispatcher = (ResultDispatcher) this.owner;
                Conversation data = (Conversation) this.data;
                // Calling getClass() on eventEmitter throws NullPointerException when the emitter
                // is null, so the task fails here before the static converter runs; kinds 1 to 16
                // repeat this check.
                resultDispatcher.eventEmitter.getClass();
                HashMap conv = EventEmitter.conversationToMap(data);
                ((MethodResult) this.target).success(conv);
                return;
            case 1:
                ResultDispatcher resultDispatcher2 = (ResultDispatcher) this.owner;
                MessageEvent data2 = (MessageEvent) this.data;
                resultDispatcher2.eventEmitter.getClass();
                HashMap msgEvMap = EventEmitter.messageEventToMap(data2);
                ((MethodResult) this.target).success(msgEvMap);
                return;
            case 2:
                ResultDispatcher resultDispatcher3 = (ResultDispatcher) this.owner;
                Conversation data3 = (Conversation) this.data;
                resultDispatcher3.eventEmitter.getClass();
                HashMap convArgs = EventEmitter.conversationToMap(data3);
                ((MethodResult) this.target).success(convArgs);
                return;
            case 3:
                ResultDispatcher resultDispatcher4 = (ResultDispatcher) this.owner;
                Conversation data4 = (Conversation) this.data;
                resultDispatcher4.eventEmitter.getClass();
                HashMap conv2 = EventEmitter.conversationToMap(data4);
                ((MethodResult) this.target).success(conv2);
                return;
            case 4:
                ResultDispatcher resultDispatcher5 = (ResultDispatcher) this.owner;
                Message data5 = (Message) this.data;
                resultDispatcher5.eventEmitter.getClass();
                HashMap messageMap = EventEmitter.messageToMap(data5);
                ((MethodResult) this.target).success(messageMap);
                return;
            case 5:
                ResultDispatcher resultDispatcher6 = (ResultDispatcher) this.owner;
                Message data6 = (Message) this.data;
                resultDispatcher6.eventEmitter.getClass();
                HashMap messageMap2 = EventEmitter.messageToMap(data6);
                ((MethodResult) this.target).success(messageMap2);
                return;
            case 6:
                ResultDispatcher resultDispatcher7 = (ResultDispatcher) this.owner;
                ChatEvent data7 = (ChatEvent) this.data;
                resultDispatcher7.eventEmitter.getClass();
                HashMap chatEv = EventEmitter.chatEventToMap(data7);
                ((MethodResult) this.target).success(chatEv);
                return;
            case 7:
                EventEmitter emitter = ((ResultDispatcher) this.owner).eventEmitter;
                MessageListRequest data8 = (MessageListRequest) this.data;
                // Unlike the other converters, messageListRequestToMap takes the emitter instance
                // as its first argument.
                HashMap listRequest = EventEmitter.messageListRequestToMap(emitter, data8);
                ((MethodResult) this.target).success(listRequest);
                return;
            case 8:
                EventEmitter emitter2 = ((ResultDispatcher) this.owner).eventEmitter;
                MessageListRequest data9 = (MessageListRequest) this.data;
                HashMap listRequest2 = EventEmitter.messageListRequestToMap(emitter2, data9);
                ((MethodResult) this.target).success(listRequest2);
                return;
            case 9:
                EventEmitter emitter3 = ((ResultDispatcher) this.owner).eventEmitter;
                MessageListRequest data10 = (MessageListRequest) this.data;
                HashMap listRequest3 = EventEmitter.messageListRequestToMap(emitter3, data10);
                ((MethodResult) this.target).success(listRequest3);
                return;
            case 10:
                ResultDispatcher resultDispatcher8 = (ResultDispatcher) this.owner;
                ChatEvent data11 = (ChatEvent) this.data;
                resultDispatcher8.eventEmitter.getClass();
                HashMap chatEvMap = EventEmitter.chatEventToMap(data11);
                ((MethodResult) this.target).success(chatEvMap);
                return;
            case 11:
                ResultDispatcher resultDispatcher9 = (ResultDispatcher) this.owner;
                ChatEvent data12 = (ChatEvent) this.data;
                resultDispatcher9.eventEmitter.getClass();
                HashMap chatEvMap2 = EventEmitter.chatEventToMap(data12);
                ((MethodResult) this.target).success(chatEvMap2);
                return;
            case 12:
                ResultDispatcher resultDispatcher10 = (ResultDispatcher) this.owner;
                MessageEvent data13 = (MessageEvent) this.data;
                resultDispatcher10.eventEmitter.getClass();
                HashMap msgEvV2 = EventEmitter.messageEventToMap(data13);
                ((MethodResult) this.target).success(msgEvV2);
                return;
            case 13:
                ResultDispatcher resultDispatcher11 = (ResultDispatcher) this.owner;
                MessageEvent data14 = (MessageEvent) this.data;
                resultDispatcher11.eventEmitter.getClass();
                HashMap msgEvData = EventEmitter.messageEventToMap(data14);
                ((MethodResult) this.target).success(msgEvData);
                return;
            case 14:
                ResultDispatcher resultDispatcher12 = (ResultDispatcher) this.owner;
                ReadStatusEvent data15 = (ReadStatusEvent) this.data;
                resultDispatcher12.eventEmitter.getClass();
                // The event's read flag is also stored in the map under the key isOnline, the same
                // map shape that kind 25 emits to listeners.
                HashMap rse = EventEmitter.readStatusToMap(data15);
                rse.put("isOnline", data15.read);
                ((MethodResult) this.target).success(rse);
                return;
            case 15:
                ResultDispatcher resultDispatcher13 = (ResultDispatcher) this.owner;
                MessageListEvent data16 = (MessageListEvent) this.data;
                resultDispatcher13.eventEmitter.getClass();
                HashMap msgListEvMap = EventEmitter.messageListEventToMap(data16);
                ((MethodResult) this.target).success(msgListEvMap);
                return;
            case 16:
                ResultDispatcher resultDispatcher14 = (ResultDispatcher) this.owner;
                MessageListEvent data17 = (MessageListEvent) this.data;
                resultDispatcher14.eventEmitter.getClass();
                HashMap msgListEvV2 = EventEmitter.messageListEventToMap(data17);
                ((MethodResult) this.target).success(msgListEvV2);
                return;
            case 17:
                // Statistics work runs on the peer connection's task-queue executor, not on this
                // thread; the StatsReportTask receives the report, the wrapper's stats states and
                // observers, the list passed as data and a new EventDispatcher for the wrapper.
                final PeerConnectionWrapper peerConnectionWrapper = (PeerConnectionWrapper) this.owner;
                final TaskQueue tq = peerConnectionWrapper.taskQueue;
                final EventDispatcher eventDispatcher = new EventDispatcher(peerConnectionWrapper);
                ExecutorService executor = (ExecutorService) tq.executor;
                // After the executor has been shut down, a report is dropped with a warning and
                // nothing is submitted.
                if (!executor.isShutdown()) {
                    executor.execute(new StatsReportTask(
                            tq,
                            (RTCStatsReport) this.target,
                            peerConnectionWrapper.statsStates,
                            peerConnectionWrapper.statsObservers,
                            (CopyOnWriteArrayList) this.data,
                            eventDispatcher));
                    return;
                }
                Logger.warning("PCStatisticsProcessing: already closed");
                return;
            case 18:
                DispatchHelper dispatchHelper = (DispatchHelper) this.owner;
                PeerConnectionWrapper pcw = (PeerConnectionWrapper) dispatchHelper.secondary;
                pcw.getClass();
                // The media options allow one video codec chosen by the configured codec type: 2
                // puts H264, 1 puts VP8, and any other value leaves the codec map empty.
                MediaOptions mediaOptions = new MediaOptions();
                mediaOptions.restricted = false;
                mediaOptions.enabled = true;
                mediaOptions.forced = false;
                mediaOptions.codecs = new HashMap();
                int codecType = pcw.codecConfig.codecType;
                if (codecType == 2) {
                    mediaOptions.codecs.put("H264", "video");
                } else if (codecType == 1) {
                    mediaOptions.codecs.put("VP8", "video");
                }
                // SdpUtils is a shared instance, so description and options are set just before
                // buildDescription; the create listener receives the rebuilt description, not the
                // original.
                SdpUtils sdpUtils = SdpUtils.getInstance();
                sdpUtils.description = (SessionDescription) this.data;
                sdpUtils.options = mediaOptions;
                SessionDescription modified = sdpUtils.buildDescription();
                ((SdpCreateListener) this.target).onCreateSuccess(modified);
                return;
            case 19:
                // Runs after a remote description is set. It applies plan-B handling, resets the
                // sending mid and remote entries, stops at most one dead transceiver, reports
                // success, then adds every queued ICE candidate.
                SdpResultObserver observer = (SdpResultObserver) this.owner;
                PeerConnectionWrapper owner = observer.owner;
                String semantics = owner.sdpSemantics;
                // The null check comes first, so a null semantics value skips applyServerPlanB;
                // only the exact value server_plan_b triggers it.
                if (semantics != null && semantics.equals("server_plan_b")) {
                    owner.applyServerPlanB();
                }
                // The sending transceiver is dropped only when a mid reset was requested and the
                // codec config has no transceiver; the request flag is cleared in both cases, so
                // one request acts at most once.
                if (observer.owner.needsSendingMidReset && !observer.owner.codecConfig.hasTransceiver) {
                    LogUtils.logWithPrefix(observer.owner, new StringBuilder(), "setRemoteDescription: reset sending transceiver mid");
                    observer.owner.sendingTransceiver = null;
                }
                observer.owner.needsSendingMidReset = false;
                HashMap remoteEntries = observer.owner.remoteEntries;
                // Remote entries are cleared unless keepRemoteEntries is set.
                if (!remoteEntries.isEmpty() && !observer.owner.keepRemoteEntries) {
                    remoteEntries.clear();
                }
                LogUtils.logWithPrefix(observer.owner, new StringBuilder(), "Remote sdp is set =");
                Logger2.log(((SessionDescription) this.target).description);
                LogUtils.logWithPrefix(observer.owner, new StringBuilder(), "checkDeadTransceivers");
                // The check runs only when a check object is present and the pending flag is set.
                // It collects transceivers whose current direction is INACTIVE and that are not
                // yet stopped.
                if (observer.owner.deadTransceiverCheck != null && observer.owner.deadTransceiversPending) {
                    List<RtpTransceiver> deadTransceivers = new ArrayList<>();
                    for (RtpTransceiver transceiver : observer.owner.peerConnection.getTransceivers()) {
                        if (transceiver.getCurrentDirection() == RtpTransceiver.RtpTransceiverDirection.INACTIVE && !transceiver.isStopped()) {
                            deadTransceivers.add(transceiver);
                        }
                    }
                    if (!deadTransceivers.isEmpty()) {
                        // One dead transceiver is stopped per call: the last one found when
                        // useLastTransceiver is true, otherwise the first. With three dead
                        // transceivers that is index 2 or index 0. useLastTransceiver is a
                        // Boolean, so unboxing throws when it is null.
                        RtpTransceiver transceiver2 = deadTransceivers.get(observer.owner.useLastTransceiver.booleanValue() ? deadTransceivers.size() - 1 : 0);
                        Logger.info(observer.owner.logPrefix() + "checkDeadTransceivers: transceiver: " + transceiver2.getMid() + " is stopped");
                        transceiver2.stop();
                    }
                    // The check object is cleared even when no dead transceiver was found, so the
                    // check does not run again until it is set anew.
                    observer.owner.deadTransceiverCheck = null;
                } else {
                    LogUtils.logWithPrefix(observer.owner, new StringBuilder(), "checkDeadTransceivers: no dead transceivers");
                }
                ((SdpSetListener) this.data).onSetSuccess();
                // Each queued candidate is added in turn, and a rejected one is only logged. The
                // queue is then cleared, so no candidate is retried.
                for (IceCandidate candidate : observer.owner.pendingCandidates) {
                    if (observer.owner.peerConnection.addIceCandidate(candidate)) {
                        LogUtils.logWithPrefix(observer.owner, new StringBuilder(), "drainCandidates: candidate is set successfully");
                    } else {
                        Logger.error(observer.owner.logPrefix() + "drainCandidates: failed to set candidate");
                    }
                }
                observer.owner.pendingCandidates.clear();
                return;
            case 20:
                // Kinds 20 to 25 follow one pattern: a non-null ResultDispatcher in target means a
                // request is waiting, so the payload goes only to it; otherwise each non-null
                // listener of the manager is handled.
                MessengerManager manager = (MessengerManager) this.owner;
                ResultDispatcher dispatcher = (ResultDispatcher) this.target;
                if (dispatcher != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onRetransmitEvents");
                    dispatcher.dispatch((MessageListRequest) this.data);
                    return;
                }
                // Without a waiting dispatcher, this kind only writes a log line for each non-null
                // listener.
                for (EventEmitter sub : manager.listeners) {
                    if (sub != null) {
                        Logger.info("Invoke onRetransmitEvents");
                    }
                }
                return;
            case 21:
                MessengerManager manager2 = (MessengerManager) this.owner;
                ResultDispatcher dispatcher2 = (ResultDispatcher) this.target;
                MessageEvent messageEvent = (MessageEvent) this.data;
                if (dispatcher2 != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onEditUser");
                    dispatcher2.dispatch(messageEvent);
                    return;
                }
                for (EventEmitter sub2 : manager2.listeners) {
                    if (sub2 != null) {
                        Logger.info("Invoke onEditUser");
                        // Each listener receives a map with the event name under name and the
                        // converted event under event.
                        HashMap<String, Object> args = new HashMap<>();
                        args.put("name", "onEditUser");
                        args.put("event", EventEmitter.messageEventToMap(messageEvent));
                        sub2.emit(args);
                    }
                }
                return;
            case 22:
                MessengerManager manager3 = (MessengerManager) this.owner;
                ResultDispatcher dispatcher3 = (ResultDispatcher) this.target;
                if (dispatcher3 != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onGetPublicConversations");
                    dispatcher3.dispatch((ConversationList) this.data);
                    return;
                }
                for (EventEmitter sub3 : manager3.listeners) {
                    if (sub3 != null) {
                        Logger.info("Invoke onSubscribe");
                    }
                }
                return;
            case 23:
                MessengerManager manager4 = (MessengerManager) this.owner;
                ResultDispatcher dispatcher4 = (ResultDispatcher) this.target;
                MessengerError messengerError = (MessengerError) this.data;
                if (dispatcher4 != null) {
                    // The error code and action are logged, then the error goes to the
                    // dispatcher's reportError, which picks the notifier code from its own kind.
                    Logger.warning("Invoke completion handler onError with code: " + messengerError.code + " for action: " + messengerError.action);
                    dispatcher4.reportError(messengerError);
                    return;
                }
                for (EventEmitter sub4 : manager4.listeners) {
                    if (sub4 != null) {
                        Logger.warning("Invoke onError with code: " + messengerError.code + " for action: " + messengerError.action);
                    }
                }
                return;
            case 24:
                MessengerManager manager5 = (MessengerManager) this.owner;
                // The request id in target is removed from pendingRequests. An error with code
                // 10002 is built from the source in data and sent with the handler that
                // takeTimedOut returns for that id.
                manager5.pendingRequests.remove((String) this.target);
                EventSource source = (EventSource) this.data;
                MessengerError timeoutError = new MessengerError(source, 10002, "Response timeout.");
                ResultDispatcher removedHandler = manager5.takeTimedOut((String) this.target);
                manager5.sendError(timeoutError, removedHandler);
                return;
            case 25:
                MessengerManager manager6 = (MessengerManager) this.owner;
                ResultDispatcher dispatcher5 = (ResultDispatcher) this.target;
                ReadStatusEvent readEvent = (ReadStatusEvent) this.data;
                if (dispatcher5 != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onSetStatus");
                    dispatcher5.dispatch(readEvent);
                    return;
                }
                for (EventEmitter sub5 : manager6.listeners) {
                    if (sub5 != null) {
                        Logger.info("Invoke onSetStatus");
                        // Same map shape as DispatchTask kind 14, with the read flag under
                        // isOnline, wrapped under the name onSetStatus.
                        HashMap<String, Object> args2 = new HashMap<>();
                        args2.put("name", "onSetStatus");
                        HashMap rseMap = EventEmitter.readStatusToMap(readEvent);
                        rseMap.put("isOnline", readEvent.read);
                        args2.put("event", rseMap);
                        sub5.emit(args2);
                    }
                }
                return;
            case 26:
                SignalingClient signalingClient = (SignalingClient) this.owner;
                signalingClient.getClass();
                Map<String, String> map = (Map) this.target;
                // A conference socket opens only when target holds both url and rand; a null map
                // or a missing key logs an error and opens nothing.
                if (map != null && map.containsKey("url") && map.containsKey("rand")) {
                    String url = map.get("url");
                    String rand = map.get("rand");
                    String connId = (String) this.data;
                    ConfConnection conf = new ConfConnection((ScheduledExecutorService) signalingClient.executor, connId, url, rand);
                    ((ConcurrentHashMap) signalingClient.conferences).put(connId, conf);
                    conf.listener = signalingClient;
                    Logger.info(conf.logPrefix() + "openConnection");
                    // Registration with the reconnector happens only when the new connection has
                    // one.
                    ConnectionRequest cr = conf.reconnector;
                    if (cr != null) {
                        cr.register(connId, conf);
                    }
                    return;
                }
                Logger.error("Signaling: openConferenceSocket: failed not enough information provided");
                return;
            case 27:
                SignalingClient signalingClientCC = (SignalingClient) this.owner;
                signalingClientCC.getClass();
                Connection closedConn = (Connection) this.target;
                // A closed gateway connection that is still the client's current one clears it and
                // notifies every signaling listener, passing data as the argument. The close of an
                // earlier connection changes nothing.
                if (closedConn instanceof GatewayConnection && closedConn == signalingClientCC.connection) {
                    ((GatewayConnection) signalingClientCC.connection).listener = null;
                    signalingClientCC.connection = null;
                    for (SignalingListener listener : signalingClientCC.listeners) {
                        listener.onConnectionClosed((String) this.data);
                    }
                }
                if (closedConn instanceof ConfConnection) {
                    ((ConfConnection) closedConn).listener = null;
                    return;
                }
                return;
            case 28:
                // With no HTTP client the request is dropped with an error log. Otherwise a new
                // call is built, given its request task, and executed with the callback held in
                // data.
                HttpClient httpClient = (HttpClient) ((SignalingClient) this.owner).httpClient;
                if (httpClient != null) {
                    HttpRequest httpRequest = (HttpRequest) this.target;
                    HttpCall call = new HttpCall(httpClient, httpRequest, false);
                    call.requestTask = new HttpRequestTask(httpClient, call);
                    call.execute((HttpCallback) this.data);
                    return;
                }
                Logger.error("Signaling: makeHttpRequest: not able to make request");
                return;
            default:
                // Any kind not listed above sends the EndpointEvent in data to the conference
                // connection whose id is in target; an unknown id logs an error and sends nothing.
                SignalingClient signalingClient2 = (SignalingClient) this.owner;
                EndpointEvent endpointEvent = (EndpointEvent) this.data;
                ConfConnection confConnection = (ConfConnection) signalingClient2.conferences.get((String) this.target);
                if (confConnection == null) {
                    Logger.error("Signaling: sendConferenceMessage: failed to find conference connection");
                    return;
                }
                String json;
                try {
                    // A serialization failure is logged and the message is not sent.
                    json = confConnection.parser.toJson(endpointEvent, EndpointEvent.class);
                } catch (JsonParseException e) {
                    Logger.error(confConnection.logPrefix() + "sendConferenceMessage: failed to convert to JSON: " + e.getMessage());
                    return;
                }
                // The JSON is sent and logged only when the transport exists and reconnecting is
                // true; otherwise it is dropped without a log line.
                if (confConnection.transport != null && confConnection.reconnecting) {
                    confConnection.transport.send(json);
                    Logger2.log(confConnection.logPrefix() + "SEND: " + json);
                    return;
                }
                return;
        }
    }
}
