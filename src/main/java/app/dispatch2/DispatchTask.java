/*
 * Runs one of many small deferred jobs, chosen by an integer code, against an untyped payload
 * whose runtime type must match the cast made by the chosen case. The jobs include sweeping a
 * weak-reference instance cache, advancing or finishing call actions, clearing raised call-quality
 * issues, and turning queued client events into maps for event sinks or replies to pending method
 * results. Others rebuild a transport session, reconnect a gateway, count down a gate, or recreate
 * an Activity. Instances are normally posted to an Android Handler, and several cases post
 * follow-up tasks of their own: case 0 reschedules itself, and the event-draining cases deliver
 * results through the module's main Handler.
 */
package app.dispatch2;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import callevents.CallEventListener;
import app.api.CallStats;
import app.api.CallStatus;
import app.api.EndpointStats;
import app.api.ICall;
import app.api.IVideoStream;
import app.api.StatsReport;
import app.api.VideoTrackStats;
import app.auth.TokenInfo;
import app.bridge.CallRegistry;
import app.bridge.PlaybackController;
import app.bridge2.CallHandler;
import app.bridge2.CallStateMapTask;
import app.bridge2.ErrorCodeTask;
import app.bridge2.EventSinkTask;
import app.bridge2.ReplyTask;
import app.bridge2.StringResultTask;
import app.cache.CacheSweepListener;
import app.call.CallAction;
import app.call.CallActionReinvite;
import app.call.CallActionSetRemoteSdp;
import app.call.CallSession;
import app.call.ConferenceEndpoint;
import app.call.ConnectionStats;
import app.call.IncomingCall;
import app.call.RemoteAudioTrack;
import app.call.RemoteVideoTrack;
import app.call.SdpSetListener;
import app.call.TimeoutTask;
import app.call.VideoStream;
import app.channel.EventSink;
import app.channel.MessengerHandle;
import app.channel.MethodResult;
import app.client.ClientModule;
import app.compat.ActivityLifecycleHook;
import app.compat.ActivityRecreator;
import dispatch.DispatchHandler;
import app.events.CallAudioStartedEvent;
import app.events.CallConnectedEvent;
import app.events.CallDisconnectedEvent;
import app.events.CallFailedEvent;
import app.events.CallReconnectedEvent;
import app.events.CallReconnectingEvent;
import app.events.CallRingingEvent;
import app.events.CallStatsReceivedEvent;
import app.events.ClientEvent;
import app.events.CodecMismatchEvent;
import app.events.ConnectionClosedEvent;
import app.events.ConnectionEstablishedEvent;
import app.events.ConnectionFailedEvent;
import app.events.EndpointAddedEvent;
import app.events.EndpointInfoUpdatedEvent;
import app.events.EndpointRemovedEvent;
import app.events.EventQueue;
import app.events.HighMediaLatencyEvent;
import app.events.IceCompletedEvent;
import app.events.IceDisconnectedEvent;
import app.events.IceTimeoutEvent;
import app.events.IncomingCallEvent;
import app.events.LocalVideoDegradationEvent;
import app.events.LocalVideoStreamAddedEvent;
import app.events.LocalVideoStreamRemovedEvent;
import app.events.LoginFailedEvent;
import app.events.LoginSuccessfulEvent;
import app.events.MessageReceivedEvent;
import app.events.NoAudioReceiveEvent;
import app.events.NoAudioSignalEvent;
import app.events.NoVideoReceiveEvent;
import app.events.OneTimeKeyGeneratedEvent;
import app.events.PacketLossEvent;
import app.events.ReconnectedEvent;
import app.events.ReconnectingEvent;
import app.events.RefreshTokenFailedEvent;
import app.events.RefreshTokenSuccessEvent;
import app.events.RemoteVideoStreamAddedEvent;
import app.events.RemoteVideoStreamRemovedEvent;
import app.events.SipInfoReceivedEvent;
import app.events.StartReceivingVideoStreamEvent;
import app.events.StopReceivingVideoStreamEvent;
import app.events.VoiceActivityStartedEvent;
import app.events.VoiceActivityStoppedEvent;
import app.gateway.ConnectivityState;
import app.gateway.GatewayConnection;
import app.gateway.GatewayReconnector;
import app.instances.ReferenceCache;
import app.queue.EventQueueHolder;
import app.runtime.DeferredPost;
import transport.ConnectionSession;
import app.tasks.CountdownGate;
import app.net.ConnectionRequest;
import http.HttpRequest;
import app.types.StreamTypes;
import app.util.Maps;
import com.melbevex.sdk.internal.CallContext;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.SessionDescription;
import com.melbevex.webrtc.SurfaceViewRenderer;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * Immutable pair of a branch code and its payload; run() holds all the behaviour. A wrong payload
 * type for a code fails with ClassCastException only when run() executes, not at construction.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(): 0 through 18 have dedicated cases, and any other value reaches
     * the default case.
     */
    public final int code;
    /**
     * Argument object for the chosen branch, for example a ReferenceCache for code 0, an
     * EventQueue for codes 11 to 13, or an Activity for code 18.
     */
    public final Object payload;

    /**
     * Stores both values as given; neither is checked here, so a null payload only fails when
     * run() dereferences it.
     */
    public DispatchTask(int code, Object payload) {
        super();
        this.code = code;
        this.payload = payload;
    }

    /**
     * Decrements the gate's pending count by one under its lock and completes the gate when the
     * count reaches exactly zero. Example: a count of 2 becomes 1 and nothing else happens, a
     * count of 1 becomes 0 and complete() is called, and a count of 0 becomes -1 and an
     * IllegalStateException is stored as the failure instead. Once done is set, further calls
     * change nothing.
     */
    private final void countDown() {
        CountdownGate unsafePromise;

        unsafePromise = (CountdownGate) this.payload;
        synchronized (unsafePromise.lock) {
            // A finished gate is left untouched, so extra countdowns after completion neither
            // change the count nor record a failure.
            if (!unsafePromise.done) {
                // The compound assignment writes the decremented value back into the field and
                // also yields it for the checks below.
                long remaining = unsafePromise.pendingCount -= 1L;
                if (remaining <= 0L) {
                    // Going below zero means more countdowns arrived than were expected; this is
                    // recorded as a failure rather than a second completion.
                    if (remaining < 0L) {
                        IllegalStateException exception = new IllegalStateException();
                        // Java monitors are reentrant, so taking the same lock again while already
                        // holding it cannot block.
                        synchronized (unsafePromise.lock) {
                            unsafePromise.failure = exception;
                        }
                    } else {
                        unsafePromise.complete();
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        // Each case ends with return, or loops until it returns, so no case falls through into the
        // next one.
        switch (this.code) {
            case 0: {
                // drop entries whose referents were collected, then check again later
                ReferenceCache cache = (ReferenceCache) this.payload;
                // ReferenceQueue.poll() returns null when no collected reference is waiting, so
                // this loop drains only what is already enqueued and never blocks. After the loop,
                // a new code-0 task is posted 30000 ms later, so the sweep keeps repeating for as
                // long as that handler runs.
                while (true) {
                    WeakReference reference = (WeakReference) ((ReferenceQueue) cache.referenceQueue).poll();
                    if (reference == null) {
                        break;
                    }
                    // referenceIds maps each weak reference to the id it was registered under;
                    // removing it here also drops that bookkeeping entry.
                    Long key = (Long) ((HashMap) cache.referenceIds).remove(reference);
                    // A null key means the reference was not registered in this cache, so neither
                    // instance map is touched for it.
                    if (key != null) {
                        ((HashMap) cache.weakInstances).remove(key);
                        ((HashMap) cache.strongInstances).remove(key);
                        ((CacheSweepListener) cache.finalizationListener).getClass();
                    }
                }
                ((Handler) cache.handler).postDelayed(new DispatchTask(0, cache), 30000L);
                return;
            }
            case 1: {
                // Case 1 notifies the action's listener once the action completes; actions created
                // without a listener skip the callback.
                CallEventListener listener = ((CallAction) this.payload).listener;
                if (listener != null) {
                    listener.onComplete();
                }
                return;
            }
            // Case 2 is the timeout path: it finishes the wrapped action with code 9, the value
            // this branch uses for a timed-out action.
            case 2: {
                ((CallAction) ((TimeoutTask) this.payload).target).finish(9);
                return;
            }
            case 3: {
                // Case 3 applies a received remote SDP. Any pending ICE-restart timeout is
                // cancelled first, so the case-5 timeout cannot fire after the description has
                // arrived.
                CallActionSetRemoteSdp remote = (CallActionSetRemoteSdp) this.payload;
                CallSession call = remote.call;
                Future iceRestartTimeout = call.iceRestartTimeout;
                // The future is also cleared to null, so later code sees that no timeout is
                // outstanding.
                if (iceRestartTimeout != null) {
                    iceRestartTimeout.cancel(true);
                    call.iceRestartTimeout = null;
                }
                // Clearing the waiting flag before applying the description means the session no
                // longer treats itself as expecting an ICE restart.
                call.waitingForIceRestart = false;
                // prepare() runs before sdp is read, so anything it sets up on the action is in
                // place when the description is applied.
                remote.prepare();
                SessionDescription sdp = remote.sdp;
                call.applyRemoteSdp(sdp.description);
                // The peer-connection result comes back through a DispatchHandler with code 17
                // that carries this action, which continues the action once the remote description
                // is set.
                call.wrapper.setRemoteDescription(sdp, new DispatchHandler(17, remote));
                return;
            }
            case 4: {
                // Case 4 restarts ICE. It looks for ICE servers stored for this call id and falls
                // back to the context's STUN server list when none are found.
                CallActionReinvite payload = (CallActionReinvite) this.payload;
                CallSession session = payload.call;
                CallContext context = session.context;
                String callId = session.callId;
                List iceServers;
                // Without a call id there is nothing to look up, so the per-call list is treated
                // as absent and the fallback below applies.
                if (callId == null) {
                    context.getClass();
                    iceServers = null;
                } else {
                    iceServers = (List) context.iceServersByCall.get(callId);
                }
                // Example: a call whose id has no entry in iceServersByCall uses
                // context.stunServers instead.
                if (iceServers == null) {
                    iceServers = session.context.stunServers;
                }
                // The restart result comes back through a DispatchHandler with code 18 carrying
                // this action.
                if (iceServers != null) {
                    session.wrapper.restartIce(new DispatchHandler(18, payload), iceServers, true);
                } else {
                    Logger.error(session.logPrefix() + "CallActionIceRestart: failed to run the action, ice servers are null");
                    // When neither list exists the action ends at once with code 4 and no restart
                    // is attempted.
                    payload.finish(4);
                }
                return;
            }
            case 5: {
                // Case 5 fires when an expected ICE restart never arrived: it stops waiting and
                // completes the restart as unsuccessful by passing false.
                CallSession call = (IncomingCall) this.payload;
                Logger.warning(call.logPrefix() + "ICE restart is not received, stop waiting for it");
                call.waitingForIceRestart = false;
                call.completeIceRestart(false);
                return;
            }
            // Case 6 forwards a successful set-description callback to the SdpSetListener payload.
            case 6: {
                ((SdpSetListener) this.payload).onSetSuccess();
                return;
            }
            case 7: {
                // report every quality issue that is still raised as cleared
                ConnectionStats stats = (ConnectionStats) this.payload;
                // Case 7 resets call-quality tracking: every issue whose level is not NONE is set
                // back to NONE and reported once as cleared, then per-stream levels and the
                // previous-stats history are emptied.
                Logger.info(stats.logPrefix() + "reset");
                ConcurrentHashMap concurrentHashMap = stats.issueLevels;
                CallStatus localVideoIssue = CallStatus.LOCAL_VIDEO_DEGRADATION;
                Object localVideoLevel = concurrentHashMap.get(localVideoIssue);
                // NONE is the cleared level; each issue below is compared against it by reference,
                // so an absent issue also counts as raised.
                CallStats none = CallStats.NONE;
                PlaybackController controller = stats.controller;
                // Local video degradation is reported once per local video track in the latest
                // report, passing that track's frame width and height for both size pairs of the
                // event.
                if (localVideoLevel != none) {
                    concurrentHashMap.put(localVideoIssue, none);
                    // With no stored reports the level is still reset to NONE, but no per-track
                    // event can be built, so nothing is posted for this issue.
                    if (!stats.reports.isEmpty()) {
                        ArrayList reports = stats.reports;
                        // Only the last element of reports is used, meaning the most recent
                        // statistics snapshot.
                        for (Map.Entry entry : (Set<Map.Entry>) ((StatsReport) reports.get(reports.size() - 1)).localVideoStats.entrySet()) {
                            controller.postEvent(new LocalVideoDegradationEvent(none,
                                    ((VideoTrackStats) entry.getValue()).frameWidth, ((VideoTrackStats) entry.getValue()).frameHeight,
                                    ((VideoTrackStats) entry.getValue()).frameWidth, ((VideoTrackStats) entry.getValue()).frameHeight));
                        }
                    }
                }
                // ICE disconnection, latency, packet loss, audio signal and codec mismatch are
                // single per-call issues, each cleared with one event.
                CallStatus iceDisconnected = CallStatus.ICE_DISCONNECTED;
                if (concurrentHashMap.get(iceDisconnected) != none) {
                    concurrentHashMap.put(iceDisconnected, none);
                    controller.postEvent(new IceDisconnectedEvent(none));
                }
                CallStatus highMediaLatency = CallStatus.HIGH_MEDIA_LATENCY;
                if (concurrentHashMap.get(highMediaLatency) != none) {
                    concurrentHashMap.put(highMediaLatency, none);
                    // Latency is reported as 0.0 alongside the NONE level in the clearing event.
                    controller.postEvent(new HighMediaLatencyEvent(none, 0.0));
                }
                CallStatus noAudioReceive = CallStatus.NO_AUDIO_RECEIVE;
                Object noAudioReceiveLevel = concurrentHashMap.get(noAudioReceive);
                // streamIssueLevels holds issue levels per remote track id; it is read by both
                // per-track loops below before it is cleared.
                HashMap streamIssueLevels = stats.streamIssueLevels;
                if (noAudioReceiveLevel != none) {
                    concurrentHashMap.put(noAudioReceive, none);
                    if (!stats.reports.isEmpty()) {
                        ArrayList reports = stats.reports;
                        for (Map.Entry entry : (Set<Map.Entry>) ((StatsReport) reports.get(reports.size() - 1)).endpointStats.entrySet()) {
                            for (Map.Entry trackEntry : (Set<Map.Entry>) ((EndpointStats) entry.getValue()).audioTrackStats.entrySet()) {
                                // A track is reported only when its own level is not NONE.
                                // HashMap.get returns null for an id with no entry, and null
                                // differs from NONE, so a track missing from the map is reported
                                // as well.
                                if (streamIssueLevels.get(((RemoteAudioTrack) trackEntry.getKey()).id) != none) {
                                    controller.postEvent(new NoAudioReceiveEvent(none, (RemoteAudioTrack) trackEntry.getKey(), (ConferenceEndpoint) entry.getKey()));
                                }
                            }
                        }
                    }
                }
                CallStatus noVideoReceive = CallStatus.NO_VIDEO_RECEIVE;
                if (concurrentHashMap.get(noVideoReceive) != none) {
                    concurrentHashMap.put(noVideoReceive, none);
                    if (!stats.reports.isEmpty()) {
                        ArrayList reports = stats.reports;
                        for (Map.Entry entry : (Set<Map.Entry>) ((StatsReport) reports.get(reports.size() - 1)).endpointStats.entrySet()) {
                            for (Map.Entry trackEntry : (Set<Map.Entry>) ((EndpointStats) entry.getValue()).videoTrackStats.entrySet()) {
                                // Same rule as for audio: video tracks with a non-NONE or absent
                                // per-stream level each get their own cleared event, tied to the
                                // endpoint that owns the track.
                                if (streamIssueLevels.get(((RemoteVideoTrack) trackEntry.getKey()).id) != none) {
                                    controller.postEvent(new NoVideoReceiveEvent(none, (RemoteVideoTrack) trackEntry.getKey(), (ConferenceEndpoint) entry.getKey()));
                                }
                            }
                        }
                    }
                }
                CallStatus packetLoss = CallStatus.PACKET_LOSS;
                if (concurrentHashMap.get(packetLoss) != none) {
                    concurrentHashMap.put(packetLoss, none);
                    // Packet loss is reported as 0.0 alongside the NONE level in the clearing
                    // event.
                    controller.postEvent(new PacketLossEvent(none, 0.0));
                }
                CallStatus noAudioSignal = CallStatus.NO_AUDIO_SIGNAL;
                if (concurrentHashMap.get(noAudioSignal) != none) {
                    concurrentHashMap.put(noAudioSignal, none);
                    controller.postEvent(new NoAudioSignalEvent(none));
                }
                CallStatus codecMismatch = CallStatus.CODEC_MISMATCH;
                if (concurrentHashMap.get(codecMismatch) != none) {
                    concurrentHashMap.put(codecMismatch, none);
                    // The cleared codec-mismatch event carries the stats object's current codec
                    // information.
                    controller.postEvent(new CodecMismatchEvent(none, stats.codecs));
                }
                // These clears come after all events are posted, so the per-track checks above
                // still saw the old levels.
                streamIssueLevels.clear();
                stats.previousAudioStats.clear();
                stats.previousVideoStats.clear();
                stats.previousReports.clear();
                return;
            }
            // Case 8 releases the video renderer passed as payload.
            case 8: {
                ((SurfaceViewRenderer) this.payload).release();
                return;
            }
            case 9: {
                // Case 9 drains one shared event queue and delivers every event to every
                // registered call handler. When no handlers are registered it returns at once,
                // leaving the events queued for a later run.
                EventQueueHolder holder = (EventQueueHolder) this.payload;
                CopyOnWriteArrayList handlers = (CopyOnWriteArrayList) holder.target;
                if (handlers.isEmpty()) {
                    return;
                }
                // The queue is read from the holder again on each pass, so if the holder's events
                // field is replaced meanwhile, draining continues on the new queue.
                for (ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) holder.events; !queue.isEmpty(); queue = (ConcurrentLinkedQueue) holder.events) {
                    ClientEvent clientEvent = (ClientEvent) queue.poll();
                    // The checks below are independent ifs, not else-ifs; an event triggers every
                    // block whose type test it passes.
                    for (CallHandler handler : (CopyOnWriteArrayList<CallHandler>) handlers) {
                        if (clientEvent instanceof CallConnectedEvent) {
                            Logger.info("Invoke onCallConnected");
                            CallConnectedEvent connectedEvent = (CallConnectedEvent) clientEvent;
                            HashMap map = new HashMap<>();
                            map.put("event", "callConnected");
                            map.put("headers", connectedEvent.headers);
                            handler.sendEvent(map);
                        }
                        // On failure each handler detaches itself from the call's endpoints,
                        // cleans up, stops listening to the call and forgets its local stream
                        // before the call id is removed from the registry. The event is sent last,
                        // after that teardown.
                        if (clientEvent instanceof CallFailedEvent) {
                            Logger.info("Invoke onCallFailed");
                            CallFailedEvent failedEvent = (CallFailedEvent) clientEvent;
                            ICall failedCall = failedEvent.call;
                            // handler.call is the session this handler was created for, which is
                            // not necessarily the call carried by the event.
                            CallSession session = (CallSession) handler.call;
                            for (ConferenceEndpoint endpoint : (ArrayList<ConferenceEndpoint>) session.getEndpoints()) {
                                endpoint.setListener(null);
                            }
                            handler.cleanup();
                            session.removeCallListener(handler);
                            handler.localVideoStream = null;
                            String callId = ((CallSession) failedCall).callId;
                            CallRegistry registry = handler.callRegistry;
                            // The registry is locked so this removal cannot interleave with the
                            // insertion made in case 11.
                            synchronized (registry) {
                                ((HashMap) registry.calls).remove(callId);
                            }
                            // The map carries the failure code, description and headers along with
                            // the event name.
                            HashMap map = Maps.hashMapOf("event", "callFailed");
                            map.put("code", failedEvent.code);
                            map.put("description", failedEvent.description);
                            map.put("headers", failedEvent.headers);
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof CallRingingEvent) {
                            Logger.info("Invoke onCallRinging");
                            CallRingingEvent ringingEvent = (CallRingingEvent) clientEvent;
                            HashMap map = new HashMap<>();
                            map.put("event", "callRinging");
                            map.put("headers", ringingEvent.headers);
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof CallAudioStartedEvent) {
                            Logger.info("Invoke onCallAudioStarted");
                            HashMap map = new HashMap<>();
                            map.put("event", "callAudioStarted");
                            handler.sendEvent(map);
                        }
                        // Disconnection runs the same teardown as failure, then reports headers
                        // and whether the call was answered elsewhere.
                        if (clientEvent instanceof CallDisconnectedEvent) {
                            Logger.info("Invoke onCallDisconnected");
                            CallDisconnectedEvent disconnectedEvent = (CallDisconnectedEvent) clientEvent;
                            ICall disconnectedCall = disconnectedEvent.call;
                            CallSession session = (CallSession) handler.call;
                            for (ConferenceEndpoint endpoint : (ArrayList<ConferenceEndpoint>) session.getEndpoints()) {
                                endpoint.setListener(null);
                            }
                            handler.cleanup();
                            session.removeCallListener(handler);
                            handler.localVideoStream = null;
                            String callId = ((CallSession) disconnectedCall).callId;
                            CallRegistry registry = handler.callRegistry;
                            synchronized (registry) {
                                ((HashMap) registry.calls).remove(callId);
                            }
                            HashMap map = Maps.hashMapOf("event", "callDisconnected");
                            map.put("headers", disconnectedEvent.headers);
                            // answeredElsewhere is passed through as carried by the event.
                            map.put("answeredElsewhere", disconnectedEvent.answeredElsewhere);
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof MessageReceivedEvent) {
                            Logger.info("Invoke onMessageReceived");
                            MessageReceivedEvent messageEvent = (MessageReceivedEvent) clientEvent;
                            HashMap map = new HashMap<>();
                            map.put("event", "messageReceived");
                            map.put("message", messageEvent.message);
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof SipInfoReceivedEvent) {
                            Logger.info("Invoke onSIPInfoReceived");
                            SipInfoReceivedEvent sipInfoEvent = (SipInfoReceivedEvent) clientEvent;
                            HashMap map = new HashMap<>();
                            map.put("event", "sipInfoReceived");
                            map.put("type", sipInfoEvent.type);
                            map.put("body", sipInfoEvent.body);
                            map.put("headers", sipInfoEvent.headers);
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof LocalVideoStreamAddedEvent) {
                            Logger.info("Invoke onLocalVideoStreamAdded");
                            LocalVideoStreamAddedEvent addedEvent = (LocalVideoStreamAddedEvent) clientEvent;
                            // Only the first local stream is reported and remembered; a second
                            // added event is logged and dropped until the stored stream is cleared
                            // by the teardown in the failure or disconnect blocks.
                            if (handler.localVideoStream == null) {
                                IVideoStream stream = handler.localVideoStream = addedEvent.videoStream;
                                HashMap map = Maps.hashMapOf("event", "localVideoStreamAdded");
                                VideoStream videoStream = (VideoStream) stream;
                                map.put("videoStreamId", videoStream.id);
                                // Stream type is mapped to 1 when its ordinal is 1 and to 0 for
                                // every other ordinal.
                                map.put("videoStreamType", StreamTypes.ordinal(videoStream.type) != 1 ? 0 : 1);
                                handler.sendEvent(map);
                            } else {
                                Log.w("VOXFLUTTER", "MelbevexPlugin: call: onLocalVideoStreamAdded: local video stream has been already reported");
                            }
                        }
                        if (clientEvent instanceof LocalVideoStreamRemovedEvent) {
                            Logger.info("Invoke onLocalVideoStreamRemoved");
                            LocalVideoStreamRemovedEvent removedEvent = (LocalVideoStreamRemovedEvent) clientEvent;
                            // The removal is reported only when its id equals the stream stored on
                            // the handler; other ids are logged and ignored. The stored stream is
                            // not cleared here.
                            String currentId = ((VideoStream) handler.localVideoStream).id;
                            VideoStream removedStream = (VideoStream) removedEvent.videoStream;
                            if (currentId.equals(removedStream.id)) {
                                HashMap map = Maps.hashMapOf("event", "localVideoStreamRemoved");
                                map.put("videoStreamId", removedStream.id);
                                handler.sendEvent(map);
                            } else {
                                Log.w("VOXFLUTTER", "MelbevexPlugin: call: onLocalVideoStreamRemoved: video stream id does not match to previously added video stream");
                            }
                        }
                        if (clientEvent instanceof IceCompletedEvent) {
                            Logger.info("Invoke onICECompleted");
                            HashMap map = new HashMap<>();
                            map.put("event", "iceCompleted");
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof IceTimeoutEvent) {
                            Logger.info("Invoke onICETimeout");
                            HashMap map = new HashMap<>();
                            map.put("event", "iceTimeout");
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof EndpointAddedEvent) {
                            Logger.info("Invoke onEndpointAdded");
                            EndpointAddedEvent addedEvent = (EndpointAddedEvent) clientEvent;
                            EventSink sink = handler.eventSink;
                            ConferenceEndpoint endpoint = addedEvent.endpoint;
                            // The handler becomes the endpoint's listener only while it has an
                            // event sink; the endpointAdded event is sent either way.
                            if (sink != null) {
                                endpoint.setListener(handler);
                            }
                            HashMap map = Maps.hashMapOf("event", "endpointAdded");
                            map.put("endpointId", endpoint.id);
                            map.put("endpointUserName", endpoint.userName);
                            map.put("endpointDisplayName", endpoint.displayName);
                            map.put("endpointSipUri", endpoint.sipUri);
                            map.put("endpointPlace", endpoint.place);
                            handler.sendEvent(map);
                        }
                        // Stats events are only logged; nothing is sent to the handler.
                        if (clientEvent instanceof CallStatsReceivedEvent) {
                            Logger.info("Invoke onCallStatsReceived");
                        }
                        if (clientEvent instanceof CallReconnectingEvent) {
                            Logger.info("Invoke onCallReconnecting");
                            HashMap map = new HashMap<>();
                            map.put("event", "callReconnecting");
                            handler.sendEvent(map);
                        }
                        if (clientEvent instanceof CallReconnectedEvent) {
                            Logger.info("Invoke onCallReconnected");
                            HashMap map = new HashMap<>();
                            map.put("event", "callReconnected");
                            handler.sendEvent(map);
                        }
                    }
                }
                return;
            }
            case 10: {
                // Case 10 serves one handler held through a weak reference and delivers endpoint
                // and remote-stream events to it.
                EventQueueHolder holder = (EventQueueHolder) this.payload;
                while (!((ConcurrentLinkedQueue) holder.events).isEmpty()) {
                    CallHandler handler = (CallHandler) ((WeakReference) holder.target).get();
                    // Once the handler has been collected the loop stops, and any remaining events
                    // stay in the queue.
                    if (handler == null) {
                        break;
                    }
                    ClientEvent event = (ClientEvent) ((ConcurrentLinkedQueue) holder.events).poll();
                    if (event instanceof RemoteVideoStreamAddedEvent) {
                        Logger.info("Invoke onRemoteVideoStreamAdded");
                        RemoteVideoStreamAddedEvent addedEvent = (RemoteVideoStreamAddedEvent) event;
                        ConferenceEndpoint conferenceEndpoint = addedEvent.endpoint;
                        VideoStream videoStream = addedEvent.videoStream;
                        // remoteVideoStreams is keyed by stream id, so a repeated id replaces the
                        // earlier stream object.
                        handler.remoteVideoStreams.put(videoStream.id, videoStream);
                        HashMap map = new HashMap<>();
                        map.put("event", "remoteVideoStreamAdded");
                        map.put("endpointId", conferenceEndpoint.id);
                        map.put("videoStreamId", videoStream.id);
                        map.put("videoStreamType", StreamTypes.ordinal(videoStream.type) != 1 ? 0 : 1);
                        handler.sendEvent(map);
                    }
                    if (event instanceof RemoteVideoStreamRemovedEvent) {
                        Logger.info("Invoke onRemoteVideoStreamRemoved");
                        RemoteVideoStreamRemovedEvent removedEvent = (RemoteVideoStreamRemovedEvent) event;
                        ConferenceEndpoint entry = removedEvent.endpoint;
                        // Removal is by the event's stream id; an id that is not in the map leaves
                        // the map unchanged, and the event is still sent.
                        handler.remoteVideoStreams.remove(removedEvent.videoStream.id);
                        HashMap map = Maps.hashMapOf("event", "remoteVideoStreamRemoved");
                        map.put("endpointId", entry.id);
                        map.put("videoStreamId", removedEvent.videoStream.id);
                        handler.sendEvent(map);
                    }
                    if (event instanceof EndpointInfoUpdatedEvent) {
                        Logger.info("Invoke onEndpointInfoUpdated");
                        ConferenceEndpoint conferenceEndpoint2 = ((EndpointInfoUpdatedEvent) event).endpoint;
                        HashMap map = Maps.hashMapOf("event", "endpointInfoUpdated");
                        map.put("endpointId", conferenceEndpoint2.id);
                        map.put("endpointUserName", conferenceEndpoint2.userName);
                        map.put("endpointDisplayName", conferenceEndpoint2.displayName);
                        map.put("endpointSipUri", conferenceEndpoint2.sipUri);
                        map.put("endpointPlace", conferenceEndpoint2.place);
                        handler.sendEvent(map);
                    }
                    if (event instanceof EndpointRemovedEvent) {
                        Logger.info("Invoke onEndpointRemoved");
                        ConferenceEndpoint removedEndpoint = ((EndpointRemovedEvent) event).endpoint;
                        // The endpoint's listener is detached before the removal is reported, so
                        // no further callbacks reach the handler through it.
                        removedEndpoint.setListener(null);
                        HashMap map = new HashMap<>();
                        map.put("event", "endpointRemoved");
                        map.put("endpointId", removedEndpoint.id);
                        handler.sendEvent(map);
                    }
                    if (event instanceof VoiceActivityStartedEvent) {
                        Logger.info("Invoke onVoiceActivityStarted");
                        ConferenceEndpoint speakingEndpoint = ((VoiceActivityStartedEvent) event).endpoint;
                        HashMap map = Maps.hashMapOf("event", "endpointVoiceActivityStarted");
                        map.put("endpointId", speakingEndpoint.id);
                        handler.sendEvent(map);
                    }
                    if (event instanceof VoiceActivityStoppedEvent) {
                        Logger.info("Invoke onVoiceActivityStopped");
                        ConferenceEndpoint silentEndpoint = ((VoiceActivityStoppedEvent) event).endpoint;
                        HashMap map = Maps.hashMapOf("event", "endpointVoiceActivityStopped");
                        map.put("endpointId", silentEndpoint.id);
                        handler.sendEvent(map);
                    }
                    if (event instanceof StartReceivingVideoStreamEvent) {
                        Logger.info("Invoke onStartReceivingVideoStream");
                        StartReceivingVideoStreamEvent startEvent = (StartReceivingVideoStreamEvent) event;
                        ConferenceEndpoint startEndpoint = startEvent.endpoint;
                        HashMap map = Maps.hashMapOf("event", "startReceivingVideoStream");
                        map.put("endpointId", startEndpoint.id);
                        map.put("videoStreamId", startEvent.videoStream.id);
                        handler.sendEvent(map);
                    }
                    if (event instanceof StopReceivingVideoStreamEvent) {
                        Logger.info("Invoke onStopReceivingVideoStream");
                        StopReceivingVideoStreamEvent stopEvent = (StopReceivingVideoStreamEvent) event;
                        ConferenceEndpoint stopEndpoint = stopEvent.endpoint;
                        HashMap map = Maps.hashMapOf("event", "stopReceivingVideoStream");
                        map.put("endpointId", stopEndpoint.id);
                        map.put("videoStreamId", stopEvent.videoStream.id);
                        // Stop reason is mapped to 1 when its ordinal is 1 and to 0 for any other
                        // ordinal.
                        map.put("reason", stopEvent.reason.ordinal() != 1 ? 0 : 1);
                        handler.sendEvent(map);
                    }
                }
                return;
            }
            case 11:
                // Case 11 drains the queue and returns only when it is empty; each polled event is
                // consumed even when nothing is done with it.
                while (true) {
                    EventQueue queue = (EventQueue) this.payload;
                    ConcurrentLinkedQueue events = queue.events;
                    if (events.isEmpty()) {
                        return;
                    }
                    ClientEvent event = (ClientEvent) events.poll();
                    ClientModule module = queue.module;
                    // Events that arrive while no module is attached, and events other than
                    // incoming calls, are discarded rather than re-queued.
                    if (module == null || !(event instanceof IncomingCallEvent)) {
                        continue;
                    }
                    IncomingCallEvent incomingEvent = (IncomingCallEvent) event;
                    Logger.info("Invoke onIncomingCall");
                    ICall call = incomingEvent.call;
                    // Without an incoming-call sink no handler is created or registered, and the
                    // call is not reported.
                    if (module.incomingCallSink != null) {
                        CallSession session;
                        CallRegistry registry;
                        // A new handler is built for the session and stored in the registry under
                        // its call id before the event is posted, so later calls by id can find
                        // it.
                        CallHandler handler = new CallHandler((MessengerHandle) module.messenger,
                                (io.flutter.embedding.engine.renderer.l) module.textureRegistry,
                                registry = (CallRegistry) module.callRegistry, session = (CallSession) call);
                        String callId = session.callId;
                        // The registry is locked during the insert, matching the removals made in
                        // case 9.
                        synchronized (registry) {
                            ((HashMap) registry.calls).put(callId, handler);
                        }
                        HashMap map = Maps.hashMapOf("event", "incomingCall");
                        map.put("callId", session.callId);
                        map.put("video", incomingEvent.video);
                        map.put("headers", incomingEvent.headers);
                        // The reported endpoint fields come from the session's first endpoint, and
                        // only when that element is not null.
                        ConferenceEndpoint endpoint = (ConferenceEndpoint) session.getEndpoints().get(0);
                        if (endpoint != null) {
                            map.put("endpointId", endpoint.id);
                            map.put("endpointUserName", endpoint.userName);
                            map.put("endpointDisplayName", endpoint.displayName);
                            map.put("endpointSipUri", endpoint.sipUri);
                            map.put("endpointPlace", endpoint.place);
                        }
                        ((Handler) module.mainHandler).post(new EventSinkTask(module, map, 3));
                    }
                }
            case 12:
                // Case 12 answers pending authentication method calls, looked up in pendingResults
                // by method name.
                while (true) {
                    EventQueue queue = (EventQueue) this.payload;
                    ConcurrentLinkedQueue events = queue.events;
                    if (events.isEmpty()) {
                        return;
                    }
                    ClientEvent clientEvent = (ClientEvent) events.poll();
                    ClientModule module = queue.module;
                    if (module == null) {
                        continue;
                    }
                    // The checks below are independent ifs; one event can satisfy only one of
                    // them, since each tests a different event class.
                    boolean loginSuccessful = clientEvent instanceof LoginSuccessfulEvent;
                    Handler mainHandler = (Handler) module.mainHandler;
                    HashMap pendingResults = (HashMap) module.pendingResults;
                    if (loginSuccessful) {
                        Logger.info("Invoke onLoginSuccessful");
                        LoginSuccessfulEvent successEvent = (LoginSuccessfulEvent) clientEvent;
                        String displayName = successEvent.displayName;
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onLoginSuccessful");
                        // remove() both fetches and unregisters the pending result, so each
                        // pending login receives at most one reply.
                        MethodResult result = (MethodResult) pendingResults.remove("login");
                        if (result == null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onLoginSuccessful: result is null");
                        } else {
                            HashMap map = Maps.hashMapOf("displayName", displayName);
                            TokenInfo tokens = successEvent.tokens;
                            map.put("accessToken", (String) tokens.accessToken);
                            map.put("accessExpire", tokens.accessExpire);
                            map.put("refreshToken", (String) tokens.refreshToken);
                            map.put("refreshExpire", tokens.refreshExpire);
                            // Results are completed through the main Handler rather than on this
                            // thread.
                            mainHandler.post(new CallStateMapTask(result, map, 5));
                        }
                    }
                    if (clientEvent instanceof LoginFailedEvent) {
                        LoginFailedEvent failedEvent = (LoginFailedEvent) clientEvent;
                        Logger.info("Invoke onLoginFailed " + failedEvent.error);
                        // The event's error is converted to an integer code by
                        // EventQueue.errorCode before being returned.
                        int errorCode = EventQueue.errorCode(failedEvent.error);
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onLoginFailed");
                        MethodResult result;
                        // A login failure answers a pending login first; only when none is pending
                        // does it answer a pending one-time-key request, and with neither it is
                        // logged and dropped.
                        if (pendingResults.containsKey("login")) {
                            result = (MethodResult) pendingResults.remove("login");
                        } else if (!pendingResults.containsKey("requestOneTimeKey")) {
                            result = null;
                        } else {
                            result = (MethodResult) pendingResults.remove("requestOneTimeKey");
                        }
                        if (result == null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onLoginFailed: result is null");
                        } else {
                            mainHandler.post(new ErrorCodeTask(result, errorCode, 1));
                        }
                    }
                    if (clientEvent instanceof RefreshTokenFailedEvent) {
                        Logger.info("Invoke onRefreshTokenFailed");
                        int errorCode = EventQueue.errorCode(((RefreshTokenFailedEvent) clientEvent).error);
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onRefreshTokenFailed");
                        // Refresh failure and success both consume the single pending refreshToken
                        // result.
                        MethodResult result = (MethodResult) pendingResults.remove("refreshToken");
                        if (result == null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onRefreshTokenFailed: result is null");
                        } else {
                            mainHandler.post(new ErrorCodeTask(result, errorCode, 0));
                        }
                    }
                    if (clientEvent instanceof RefreshTokenSuccessEvent) {
                        Logger.info("Invoke onRefreshTokenSuccess");
                        TokenInfo tokens = ((RefreshTokenSuccessEvent) clientEvent).tokens;
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onRefreshTokenSuccess");
                        MethodResult result = (MethodResult) pendingResults.remove("refreshToken");
                        if (result == null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onRefreshTokenSuccess: result is null");
                        } else {
                            HashMap map = new HashMap<>();
                            map.put("accessToken", (String) tokens.accessToken);
                            map.put("accessExpire", tokens.accessExpire);
                            map.put("refreshToken", (String) tokens.refreshToken);
                            map.put("refreshExpire", tokens.refreshExpire);
                            mainHandler.post(new CallStateMapTask(result, map, 4));
                        }
                    }
                    if (clientEvent instanceof OneTimeKeyGeneratedEvent) {
                        Logger.info("Invoke onOneTimeKeyGenerated");
                        String key = ((OneTimeKeyGeneratedEvent) clientEvent).key;
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onOneTimeKeyGenerated");
                        MethodResult result = (MethodResult) pendingResults.remove("requestOneTimeKey");
                        if (result == null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onOneTimeKeyGenerated: result is null");
                            // Without a pending one-time-key request the key is dropped and
                            // draining moves on to the next event.
                            continue;
                        }
                        mainHandler.post(new StringResultTask(result, key, 6));
                    }
                }
            case 13:
                // Case 13 answers pending connect and disconnect calls and forwards
                // connection-state changes to the connection event sink.
                while (true) {
                    EventQueue queue = (EventQueue) this.payload;
                    ConcurrentLinkedQueue events = queue.events;
                    if (events.isEmpty()) {
                        return;
                    }
                    ClientEvent clientEvent = (ClientEvent) events.poll();
                    ClientModule module = queue.module;
                    if (module == null) {
                        continue;
                    }
                    boolean established = clientEvent instanceof ConnectionEstablishedEvent;
                    HashMap pendingResults = (HashMap) module.pendingResults;
                    Handler mainHandler = (Handler) module.mainHandler;
                    if (established) {
                        Logger.info("Invoke onConnectionEstablished");
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onConnectionEstablished");
                        // A successful connect completes the pending connect result with a reply
                        // that carries no value.
                        MethodResult result = (MethodResult) pendingResults.remove("connect");
                        if (result == null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onConnectionEstablished: result is null");
                        } else {
                            mainHandler.post(new ReplyTask(result, 11));
                        }
                    }
                    if (clientEvent instanceof ConnectionFailedEvent) {
                        Logger.info("Invoke onConnectionFailed");
                        String error = ((ConnectionFailedEvent) clientEvent).error;
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onConnectionFailed");
                        MethodResult result = (MethodResult) pendingResults.remove("connect");
                        if (result == null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onConnectionFailed: result is null");
                        } else {
                            // A failed connect completes the pending connect result with the error
                            // string taken from the event.
                            mainHandler.post(new StringResultTask(result, error, 5));
                        }
                    }
                    if (clientEvent instanceof ConnectionClosedEvent) {
                        Logger.info("Invoke onConnectionClosed");
                        Log.i("VOXFLUTTER", "MelbevexPlugin: onConnectionClosed");
                        // A pending disconnect is answered first; the connectionClosed event is
                        // then sent separately whenever a connection sink exists, even when no
                        // disconnect was pending.
                        MethodResult result = (MethodResult) pendingResults.remove("disconnect");
                        if (result != null) {
                            Log.e("VOXFLUTTER", "MelbevexPlugin: onConnectionClosed: result is null");
                            mainHandler.post(new ReplyTask(result, 13));
                        }
                        if (module.connectionEventSink != null) {
                            HashMap map = Maps.hashMapOf("event", "connectionClosed");
                            mainHandler.post(new EventSinkTask(module, map, 2));
                        }
                    }
                    if (clientEvent instanceof ReconnectingEvent) {
                        Logger.info("Invoke onReconnecting");
                        // Reconnecting and reconnected notices go only to the connection sink and
                        // never complete a pending result.
                        if (module.connectionEventSink != null) {
                            HashMap map = Maps.hashMapOf("event", "reconnecting");
                            mainHandler.post(new EventSinkTask(module, map, 0));
                        }
                    }
                    if (clientEvent instanceof ReconnectedEvent) {
                        Logger.info("Invoke onReconnected");
                        if (module.connectionEventSink != null) {
                            HashMap map = Maps.hashMapOf("event", "reconnected");
                            mainHandler.post(new EventSinkTask(module, map, 1));
                        }
                    }
                }
            case 14: {
                // Case 14 replaces the request's session with a new one aimed at the previous
                // session's address. Owner and listener are set before connect() is called, so
                // callbacks from the new session reach this request.
                ConnectionRequest request = (ConnectionRequest) this.payload;
                String lastSipConf = ((ConnectionSession) request.session).address;
                ConnectionSession session = new ConnectionSession(lastSipConf);
                request.session = session;
                session.owner = request;
                session.setListener(request);
                ((ConnectionSession) request.session).connect((HttpRequest) request.request);
                return;
            }
            case 15: {
                // Case 15 is one countdown on the CountdownGate payload; see countDown().
                countDown();
                return;
            }
            case 16: {
                // Case 16 fails the gateway connection with the message "Server not ready".
                GatewayConnection.connectionFailed(((ConnectivityState) this.payload).connection, "Server not ready");
                return;
            }
            case 17: {
                // Case 17 builds a new URL on each run and reconnects with it.
                GatewayReconnector gatewayReconnector = (GatewayReconnector) this.payload;
                gatewayReconnector.reconnect(gatewayReconnector.buildUrl());
                return;
            }
            case 18: {
                // Case 18 recreates the Activity unless it is already finishing.
                Activity activity = (Activity) this.payload;
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 28 the Activity is recreated directly with no reflection.
                    if (sdk >= 28) {
                        Class activityThreadClass = ActivityRecreator.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class activityThreadClass = ActivityRecreator.activityThreadClass;
                        // API 26 and 27 need the reflective relaunch method; other older levels
                        // use recreate() once the lifecycle hook is installed.
                        boolean needsRelaunch = sdk == 26 || sdk == 27;
                        Method method = ActivityRecreator.requestRelaunchActivityMethod;
                        // a plain recreate is the fallback whenever the reflective relaunch cannot be used or fails
                        if ((!needsRelaunch || method != null)
                                && (ActivityRecreator.performStopMethod != null || ActivityRecreator.performStopLegacyMethod != null)) {
                            // Any exception in the reflective path, including one rethrown from
                            // the inner catch, is swallowed here and the code falls through to the
                            // plain recreate below.
                            try {
                                Object token = ActivityRecreator.tokenField.get(activity);
                                // Without a token or an activity thread the hook is never
                                // installed, and the plain recreate below is used instead.
                                if (token != null) {
                                    Object activityThread = ActivityRecreator.mainThreadField.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        // The hook is registered and a DeferredPost with code 20
                                        // and the token is queued before recreating; being posted,
                                        // it runs after the current message finishes.
                                        ActivityLifecycleHook hook = new ActivityLifecycleHook(activity);
                                        application.registerActivityLifecycleCallbacks(hook);
                                        Handler mainHandler = ActivityRecreator.mainHandler;
                                        mainHandler.post(new DeferredPost(hook, 20, token));
                                        try {
                                            if (sdk != 26 && sdk != 27) {
                                                activity.recreate();
                                            } else {
                                                // Relaunch arguments: zero config changes, and false
                                                // for both the not-resumed and preserve-window
                                                // flags.
                                                Integer configChanges = 0;
                                                Boolean notResumed = Boolean.FALSE;
                                                Boolean preserveWindow = notResumed;
                                                method.invoke(activityThread, token, null, null, configChanges, notResumed, null, null, preserveWindow, notResumed);
                                            }
                                        } catch (Throwable e) {
                                            // Unregistering the hook through DeferredPost code 21
                                            // is queued even when relaunch throws; the rethrow
                                            // then reaches the outer catch and the plain recreate.
                                            mainHandler.post(new DeferredPost(application, 21, hook));
                                            throw e;
                                        }
                                        // On success the same unregistration is queued and the
                                        // method returns, skipping the fallback recreate.
                                        mainHandler.post(new DeferredPost(application, 21, hook));
                                        return;
                                    }
                                }
                            } catch (Throwable e) {
                            }
                        }
                        // Fallback for API levels below 28 whenever the reflective path is
                        // unusable or fails.
                        activity.recreate();
                    }
                }
                return;
            }
            // Codes with no dedicated case land here and expect a TokenInfo payload; the cast
            // fails for any other payload type.
            default: {
                ((TokenInfo) this.payload).getClass();
                return;
            }
        }
    }
}
