/*
 * Holds the state of one call and routes its traffic. Peer-connection callbacks are passed to the
 * wrapper's executor or to the call executor, and endpoint messages from the conference socket are
 * applied through SipMessageTask. Call actions start one at a time through processPendingActions,
 * with activeAction as the single busy slot that CallAction.finish clears. Remote video tracks are
 * matched to conference endpoints and kept in remoteVideoStreams, whose endpoint publishers
 * announce changes. hangup and onDisconnected both end in terminate, which sets state 5, drops
 * queued work, closes the wrapper and posts the disconnected event.
 */
package app.call;

import android.util.SparseArray;

import app.api.ICall;
import app.api.PeerEvent;
import app.bridge2.CallHandler;
import app.events.CallAudioStartedEvent;
import app.events.CallConnectedEvent;
import app.events.CallDisconnectedEvent;
import app.events.RemoteVideoStreamAddedEvent;
import app.events.RemoteVideoStreamRemovedEvent;
import app.events.StartReceivingVideoStreamEvent;
import app.events.StopReceivingVideoStreamEvent;
import app.queue.EventQueueHolder;
import app.util.SdkExecutors;
import com.melbevex.sdk.internal.CallContext;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.DisconnectCallRequest;
import com.melbevex.sdk.internal.proto.EndpointEvent;
import com.melbevex.sdk.internal.proto.HandleConnectionConnectedEvent;
import com.melbevex.sdk.internal.proto.ManageEndpointsRequest;
import com.melbevex.sdk.internal.proto.RequestVideoSizeRequest;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.proto.StartEarlyMediaEvent;
import com.melbevex.webrtc.IceCandidate;
import com.melbevex.webrtc.MediaConstraints;
import com.melbevex.webrtc.MediaStreamTrack;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.RtpReceiver;
import com.melbevex.webrtc.RtpTransceiver;
import com.melbevex.webrtc.SessionDescription;

import common.MediaHolder;
import conference.ConferenceRegistry;
import media.MediaFlags;
import signaling.SignalingClient;
import signaling.SignalingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * One call. States: 0 created, 1 not started, 2 starting, 3 connected, 4 reconnecting, 5 ended.
 * Call actions run one at a time from pendingActions on the call executor; events go to the
 * call's CallHandlers through eventQueue.
 */
public class CallSession implements ICall, SessionListener, SignalingListener {
    public final CallContext context;
    public final String callId;
    /**
     * The shared SDK call executor; the event queue is built on it too, so track changes, endpoint
     * messages and events all run through the same executor.
     */
    public final ExecutorService executor = SdkExecutors.callExecutor;
    /**
     * Daemon timer for action timeouts; terminate cancels it, and a cancelled Timer throws
     * IllegalStateException on schedule, so prepare must not run after the call has ended.
     */
    public final Timer timer = new Timer("CallActionTimer", true);
    public final SignalingClient signaling;
    public final EventQueueHolder eventQueue;
    public final ConferenceRegistry conferenceRegistry;
    public final VideoParameters videoParams = new VideoParameters();
    public final HoldState holdState = new HoldState();
    /**
     * A raw FIFO of actions waiting for activeAction to be free; each entry is cast to CallAction
     * when it is polled.
     */
    public final LinkedList pendingActions = new LinkedList();
    /**
     * Maps an m-line index of the remote SDP to its mid; applyRemoteSdp rebuilds it.
     */
    public final SparseArray<String> mlineIdMap = new SparseArray<>();
    public final CopyOnWriteArrayList<IceCandidate> pendingCandidates = new CopyOnWriteArrayList<>();
    public final MediaOptions mediaOptions = new MediaOptions();
    public final MediaConstraints constraints = new MediaConstraints();
    public final AudioConstraints audioConstraints = new AudioConstraints();
    public final boolean conference;
    public PeerConnectionWrapper wrapper;
    public ConnectionStats connectionStats;
    public CallAction activeAction;
    /**
     * Starts at 1 (not started); hangup tests 1 < state < 5, and terminate treats 5 as already
     * ended.
     */
    public int state = 1;
    public SessionDescription sdp;
    public boolean mediaEnabled;
    public boolean sipInfoAllowed;
    public boolean prependAction;
    public boolean waitingForIceRestart;
    /** "VIMS" in the far party's offer: media and endpoint events go through the media server. */
    public boolean vimsAllowed;
    public long startTime;
    public long answerStartTime;
    public long answerDelay;
    public CallReconnector reconnector;
    public PeerConnection.IceConnectionState iceState;
    public Future<?> iceCollectionFuture;
    public Future<?> reconnectFuture;
    public Future<?> iceRestartTimeout;
    /** The offer and answer CallStateTask 2 applies to the peer connection, then sets ready. */
    public SessionDescription offerSdp;
    public SessionDescription answerSdp;
    public final StateHolder stateHolder = new StateHolder();
    /** Remote candidates CallStateTask 6 adds to the peer connection in one batch. */
    public final IceInfo iceInfo = new IceInfo();
    /** The far end's video streams and the endpoints they belong to. */
    public final HashMap<VideoStream, ConferenceEndpoint> remoteVideoStreams = new HashMap<>();

    /** Whether the call's offer and answer are applied. */
    public static final class StateHolder {
        public volatile boolean ready;

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }

    public static final class IceInfo {
        public final CopyOnWriteArrayList<IceCandidate> candidates = new CopyOnWriteArrayList<>();
    }

    public CallSession(CallContext context, String callId, MediaHolder media, boolean conference) {
        this.context = context;
        this.callId = callId;
        this.conference = conference;
        this.signaling = context.signaling;
        this.eventQueue = new EventQueueHolder(9, this.executor);
        this.conferenceRegistry = new ConferenceRegistry(this, callId);
        this.connectionStats = new ConnectionStats(this);
        // The media flags fix sending and receiving video from the start; mediaEnabled follows
        // sendVideo only.
        MediaFlags flags = (MediaFlags) media.flags;
        this.mediaEnabled = flags.sendVideo;
        this.videoParams.sendVideo = flags.sendVideo;
        this.videoParams.receiveVideo = flags.receiveVideo;
    }

    /** Peer connection events go to the wrapper's executor (SdkTask kind 14). */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        postPeerEvent(new PeerEvent(0, candidate));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        postPeerEvent(new PeerEvent(1, state));
    }

    /**
     * A remote video track: a stream of the endpoint whose video or sharing mids hold its mid, else
     * of the far party's own endpoint.
     */
    @Override
    public void onTrack(RtpTransceiver transceiver) {
        if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
            // Audio transceivers are ignored; the mid and track are read inside the task on the
            // call executor, where remoteVideoStreams is also changed.
            this.executor.execute(() -> addRemoteVideo(transceiver.getMid(), transceiver.getReceiver().track()));
        }
    }

    @Override
    public void onRemoveTrack(RtpReceiver receiver) {
        Logger.info(logPrefix() + "onRemoveTrack: " + receiver.track().id());
        this.executor.execute(() -> {
            // Loops over a copy of the keys because matching streams are removed from the map
            // inside the loop; looping over the live key set would throw
            // ConcurrentModificationException.
            for (VideoStream stream : new ArrayList<>(this.remoteVideoStreams.keySet())) {
                // Matching is by track identity, so every stream holding that track is removed,
                // and each owner publishes its own removal event.
                if (stream.track == receiver.track()) {
                    ConferenceEndpoint owner = this.remoteVideoStreams.remove(stream);
                    owner.publisher.enqueue(new RemoteVideoStreamRemovedEvent(owner, stream));
                }
            }
        });
    }

    private void addRemoteVideo(String mid, MediaStreamTrack track) {
        ConferenceEndpoint owner = null;
        boolean sharing = false;
        // No break: when several endpoints list the mid, the last one in registry order wins, and
        // sharing is taken from that endpoint only.
        for (Object item : this.conferenceRegistry.endpoints) {
            ConferenceEndpoint endpoint = (ConferenceEndpoint) item;
            if (endpoint.videoMids.contains(mid) || endpoint.sharingMids.contains(mid)) {
                owner = endpoint;
                sharing = endpoint.sharingMids.contains(mid);
            }
        }
        // When no endpoint lists the mid, the endpoint registered under the call id is used
        // instead.
        if (owner == null) {
            owner = this.conferenceRegistry.findEndpoint(this.callId);
        }
        if (owner == null) {
            Logger.warning(logPrefix() + "onTrack: no endpoint for video mid " + mid);
            return;
        }
        // Each stream gets a fresh EGL context; type 1 marks a match in the sharing mids and 0 a
        // match in the video mids only.
        VideoStream stream = new VideoStream(com.melbevex.webrtc.EglBase.create());
        stream.context = this.context.context;
        stream.type = sharing ? 1 : 0;
        stream.track = track;
        stream.trackId = track.id();
        stream.mid = mid;
        // Later receiveVideoStream and requestVideoSize calls find the owner with get, so they
        // work only while this entry exists.
        this.remoteVideoStreams.put(stream, owner);
        owner.publisher.enqueue(new RemoteVideoStreamAddedEvent(owner, stream));
    }

    /**
     * Starts or stops receiving a remote video stream: its track is enabled or disabled, the media
     * server is asked over the conference socket, and the stream's endpoint posts the event.
     */
    public final void receiveVideoStream(VideoStream stream, boolean receive) {
        ConferenceEndpoint owner = this.remoteVideoStreams.get(stream);
        // A stream already removed by onRemoveTrack is rejected here, before any request is sent.
        if (owner == null) {
            Logger.warning(logPrefix() + "receiveVideoStream: stream " + stream.id + " is removed");
            return;
        }
        if (stream.track != null) {
            // The local track is switched before the server is asked, so the track's state changes
            // even if the request is never answered.
            stream.track.setEnabled(receive);
        }
        HashMap payload = new HashMap();
        payload.put("endpoint", owner.id);
        payload.put("mid", stream.mid);
        payload.put("receive", receive);
        this.signaling.sendToCall(this.callId, new ManageEndpointsRequest(payload));
        // A stop requested here always carries the MANUAL reason.
        owner.publisher.enqueue(receive ? new StartReceivingVideoStreamEvent(owner, stream)
                : new StopReceivingVideoStreamEvent(owner, stream, app.events.ReceiveStopReason.MANUAL));
    }

    /** Asks the media server over the conference socket for a remote video stream's size. */
    public final void requestVideoSize(VideoStream stream, Object width, Object height) {
        ConferenceEndpoint owner = this.remoteVideoStreams.get(stream);
        HashMap payload = new HashMap();
        // Unlike receiveVideoStream there is no early return here: a stream with no owner sends a
        // null endpoint.
        payload.put("endpoint", owner != null ? owner.id : null);
        payload.put("mid", stream.mid);
        payload.put("width", width);
        payload.put("height", height);
        this.signaling.sendToCall(this.callId, new RequestVideoSizeRequest(payload));
    }

    /** A direction or track change needs a new offer: the running action resubmits it. */
    @Override
    public void onRenegotiationNeeded() {
        // The field is read once into a local, so a terminate that sets wrapper to null in between
        // cannot cause a null dereference.
        PeerConnectionWrapper wrapper = this.wrapper;
        if (wrapper != null) {
            // The task runs on the wrapper's executor, not on the call executor.
            wrapper.executor.execute(new RenegotiationTask(wrapper, 0));
        }
    }

    @Override
    public void onMessage(RpcMessage message) {
        // Only endpoint events are taken from the socket, and none after the call has ended (state
        // 5).
        if (message instanceof EndpointEvent && this.state != 5) {
            dispatchMessage(message);
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectionFailed(String reason) {
        Logger.warning(logPrefix() + "conference socket failed: " + reason);
    }

    @Override
    public void onConnectionClosed(String reason) {
        Logger.info(logPrefix() + "conference socket closed: " + reason);
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onReconnected() {
    }

    /**
     * Same local-copy pattern as onRenegotiationNeeded; events that arrive after the wrapper is
     * gone are dropped without a log.
     */
    private void postPeerEvent(PeerEvent event) {
        PeerConnectionWrapper wrapper = this.wrapper;
        if (wrapper != null) {
            new EventDispatcher(wrapper).postEvent(event);
        }
    }

    public final String logPrefix() {
        return "Call[" + this.callId + "]: ";
    }

    /**
     * Starts the first queued action when none is running. The flag is not used by this class.
     */
    public final void processPendingActions(boolean flag) {
        // While an action runs, or when nothing is queued, nothing starts; CallAction.finish
        // clears the slot and calls back here.
        if (this.activeAction != null || this.pendingActions.isEmpty()) {
            return;
        }
        CallAction action = (CallAction) this.pendingActions.poll();
        // activeAction is set before execute, so an action that finishes inside execute finds
        // itself active and starts the next one.
        this.activeAction = action;
        Logger.info(logPrefix() + "execute " + action + " " + action.describe());
        action.execute();
    }

    /**
     * The peer connection needs a new offer: the running action resubmits it.
     */
    public final void renegotiate() {
        // Only the running action is cancelled; queued actions are left untouched.
        CallAction action = this.activeAction;
        if (action != null) {
            action.cancel();
        }
    }

    public final ArrayList getEndpoints() {
        // Returns a copy, so callers can loop over it without seeing later registry changes.
        return new ArrayList(this.conferenceRegistry.endpoints);
    }

    /**
     * The cast requires the event queue's target to be a CopyOnWriteArrayList of handlers;
     * removing a handler that is absent does nothing.
     */
    public final void removeCallListener(CallHandler handler) {
        ((CopyOnWriteArrayList) this.eventQueue.target).remove(handler);
    }

    /** Gateway options of this call used in re-INVITE headers. */
    public final Map callParams() {
        // Holds only the call id; a fresh map is built on each call, so callers may change it.
        HashMap params = new HashMap();
        params.put("callId", this.callId);
        return params;
    }

    /**
     * Headers of a re-INVITE: the call's parameters, plus the ICE-restart mark when asked.
     */
    public static HashMap buildHeaders(Map params, boolean iceRestart) {
        // The only header ever added is X-ICE-Restart, and only when iceRestart is true; otherwise
        // the map is empty.
        HashMap headers = new HashMap();
        if (iceRestart) {
            headers.put("X-ICE-Restart", "true");
        }
        return headers;
    }

    /** Messages go through the conference socket only for conference calls. */
    public final boolean usesMessageChannel() {
        return this.conference;
    }

    public final boolean isDispatchEnabled() {
        // True for every conference call, and for other calls once vimsAllowed is set.
        return this.conference || this.vimsAllowed;
    }

    /** Applies an endpoint event that came inside a zingaya-im INFO. */
    public final void dispatchMessage(RpcMessage message) {
        // SipMessageTask kind 0 applies the message on the call executor, the same executor that
        // changes remoteVideoStreams.
        this.executor.execute(new SipMessageTask(this, message, 0));
    }

    /**
     * Keeps the remote SDP and maps each m-line index to its mid, for the remote candidates.
     */
    public final void applyRemoteSdp(String description) {
        // The remote description is always stored as an OFFER; a null description gives no lines,
        // so the map stays empty.
        this.sdp = new SessionDescription(SessionDescription.Type.OFFER, description);
        this.mlineIdMap.clear();
        // index counts m= lines from 0, and a=mid lines before the first m= line are skipped by
        // the index >= 0 test. Example: "v=0", "m=audio", "a=mid:a", "m=video", "a=mid:v" maps 0
        // to "a" and 1 to "v".
        int index = -1;
        for (String line : description == null ? new String[0] : description.split("\r\n")) {
            if (line.startsWith("m=")) {
                index++;
            } else if (index >= 0 && line.startsWith("a=mid:")) {
                // substring(6) drops the six-character "a=mid:" prefix; a second a=mid line in the
                // same section overwrites the first.
                this.mlineIdMap.put(index, line.substring(6));
            }
        }
    }

    public final void handleConnectionConnected(HandleConnectionConnectedEvent event) {
        Logger.info(logPrefix() + "onMessage: handleConnectionConnected");
        // State 3 allows SIP INFO and sets the start time before listeners hear of the connection.
        this.state = 3;
        this.sipInfoAllowed = true;
        this.startTime = System.currentTimeMillis();
        this.context.setCallId(this.callId);
        this.context.setConnected(true);
        this.eventQueue.enqueue(new CallConnectedEvent(this, event.getOptions()));
        // CallStateTask kind 0 runs on the call executor after the connected event has been
        // queued.
        this.executor.execute(new CallStateTask(this, 0));
    }

    public final void handleStartEarlyMedia(StartEarlyMediaEvent event) {
        Logger.info(logPrefix() + "onMessage: startEarlyMedia");
        this.eventQueue.enqueue(new CallAudioStartedEvent(this));
    }

    /**
     * The call ended: the peer connection closes, queued actions are dropped and the
     * disconnected event goes out.
     */
    public final void onDisconnected(Map headers, boolean answeredElsewhere, boolean local) {
        Logger.info(logPrefix() + "onDisconnected: answered elsewhere: " + answeredElsewhere + ", local: " + local);
        // Whether the hang-up was local only reaches the log; both cases end through terminate,
        // and the event is sent.
        terminate(headers, answeredElsewhere, false);
    }

    /** Hangs up: a started call sends disconnectCall with the headers, then ends. */
    public final void hangup(Map headers) {
        // Only states 2, 3 and 4 send disconnectCall; state 1 skips it, and terminate returns at
        // once for state 5.
        if (this.state > 1 && this.state < 5) {
            DisconnectCallRequest request = new DisconnectCallRequest();
            request.name = "disconnectCall";
            request.params.add(this.callId);
            // Null headers are sent as an empty map, so the request always carries two params.
            request.params.add(headers != null ? headers : new HashMap());
            this.signaling.send(request);
        }
        terminate(headers, false, false);
    }

    public final void terminate(Map headers, boolean answeredElsewhere, boolean silent) {
        // The state 5 check makes terminate run once, so a hangup followed by onDisconnected ends
        // the call once and sends one event.
        if (this.state == 5) {
            return;
        }
        this.state = 5;
        // Queued and running actions are dropped without finish being called, so no listener
        // result and no next action follow.
        this.pendingActions.clear();
        this.activeAction = null;
        // Cancelling stops pending action timeouts from firing, and the timer cannot be used
        // again.
        this.timer.cancel();
        if (this.wrapper != null) {
            this.wrapper.close();
            this.wrapper = null;
        }
        // The call leaves the context's registry before the empty check below, so removing the
        // last call is what lets the deferred init run.
        this.context.calls.remove(this.callId);
        this.context.audioManager.handler.post(new com.melbevex.sdk.internal.CallActionTask(this.context, false, 0));
        if (this.context.calls.isEmpty() && this.context.resetter != null) {
            // the connection closed while this call was left: the reset waited for it
            this.context.init(this.context.iceEnabled);
        }
        // Every termination tells the context this call id with connected set to false.
        this.context.setCallId(this.callId);
        this.context.setConnected(false);
        // silent suppresses only the disconnected event; all the cleanup above still runs.
        if (!silent) {
            this.eventQueue.enqueue(new CallDisconnectedEvent(this, headers == null ? new HashMap() : headers, answeredElsewhere));
        }
    }

    public final void finishReconnect() {
        this.iceState = null;
    }

    /**
     * Queues an ICE restart (a re-INVITE) unless the call waits for the far end's restart.
     */
    public void restartIce(boolean force) {
        // force skips the wait; otherwise the request is ignored while waitingForIceRestart is
        // set.
        if (!force && this.waitingForIceRestart) {
            return;
        }
        this.processPendingActions(false);
    }

    public void completeIceRestart(boolean success) {
        Logger.info(logPrefix() + "completeIceRestart: " + success);
        // Without a reconnector the outcome is only logged.
        if (this.reconnector != null) {
            this.reconnector.iceRestarted = success;
            this.reconnector.notifyReconnected();
        }
    }
}
