/*
 * Wraps one WebRTC peer connection, either a call's or the gateway's standalone connectivity
 * check, and keeps what its SDP steps share. Offers come from submit and restartIce. Answers come
 * from createAnswer, which first sets transceiver directions with updateMedia and then hands the
 * result to a SessionTask on the executor. Local tracks are made here and recorded in
 * localStreams, and video is added only once sending is wanted and the call is not held. close
 * disposes those tracks and the connection, and dispose also shuts the executor of a check
 * wrapper.
 */
package app.call;

import app.bridge.DispatchHelper;
import app.queue.TaskQueue;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.AudioSource;
import com.melbevex.webrtc.AudioTrack;
import com.melbevex.webrtc.IceCandidate;
import com.melbevex.webrtc.MediaConstraints;
import com.melbevex.webrtc.MediaStreamTrack;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.RtpTransceiver;
import com.melbevex.webrtc.SessionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The call's peer connection and the state the SDP steps share. Creating descriptions goes
 * through DispatchHelper kind 15 (codec preference), setting them through SdpResultObserver.
 */
public final class PeerConnectionWrapper {
    public final String id;
    public final ExecutorService executor;
    public final SessionListener listener;
    public final VideoParameters videoParameters;
    public final MediaOptions mediaOptions;
    public final AudioConstraints audioSettings = new AudioConstraints();
    public final CodecConfig codecConfig = new CodecConfig();
    public final TaskQueue taskQueue;
    /**
     * Holds the local audio entries and video streams; close casts every entry to PeerStateBase,
     * so nothing else may be added.
     */
    public final CopyOnWriteArrayList localStreams = new CopyOnWriteArrayList();
    /**
     * Candidates that came before the remote description; applyPendingCandidates adds them all and
     * then empties the list.
     */
    public final CopyOnWriteArrayList<IceCandidate> pendingCandidates = new CopyOnWriteArrayList<>();
    public final ArrayList statsStates = new ArrayList();
    public final ArrayList statsObservers = new ArrayList();
    public final HashMap remoteEntries = new HashMap();
    /**
     * Null after close; updateMedia returns early in that case.
     */
    public PeerConnection peerConnection;
    public String sdpSemantics = "unified_plan";
    public String videoMid;
    public RtpTransceiver sendingTransceiver;
    public Object deadTransceiverCheck;
    public Boolean useLastTransceiver = Boolean.FALSE;
    public boolean deadTransceiversPending;
    public boolean needsSendingMidReset;
    public boolean keepRemoteEntries;
    public boolean held;
    /**
     * Set only by the check constructor. dispose uses it to tell a check wrapper, whose executor
     * it created itself, from a call's wrapper, whose executor belongs to the call.
     */
    public com.melbevex.webrtc.PeerConnectionFactory factory;
    /** The camera or screen stream this connection sends, made when video is first to be sent. */
    public VideoStream localVideo;

    /** The preferred video codec of this connection (1 VP8, 2 H264) and transceiver reuse. */
    public static final class CodecConfig {
        /**
         * Starts at 1, but the constructor always overwrites it with the video parameters'
         * preferred codec.
         */
        public int codecType = 1;
        public boolean hasTransceiver;
    }

    public PeerConnectionWrapper(String id, PeerConnection peerConnection, SessionListener listener, VideoParameters videoParameters, MediaOptions mediaOptions, ExecutorService executor) {
        this.id = id;
        this.peerConnection = peerConnection;
        this.listener = listener;
        this.videoParameters = videoParameters;
        this.mediaOptions = mediaOptions;
        this.executor = executor;
        this.taskQueue = new TaskQueue();
        this.codecConfig.codecType = videoParameters.preferredCodec;
    }

    /** A peer connection of its own, with no call: the gateway's connectivity check. */
    public PeerConnectionWrapper(com.melbevex.webrtc.PeerConnectionFactory factory, PeerConnection.RTCConfiguration configuration) {
        // The observer overrides nothing, so the connection's callbacks are ignored. The wrapper
        // gets the id "check", no listener, default video parameters and options, and a
        // single-thread executor of its own.
        this("check", factory.createPeerConnection(configuration, new PeerConnection.Observer() {
        }), null, new VideoParameters(), new MediaOptions(), java.util.concurrent.Executors.newSingleThreadExecutor());
        this.factory = factory;
    }

    public final String logPrefix() {
        return "PC[" + this.id + "]: ";
    }

    /** Creates an offer; the listener gets it after the codec preference is applied. */
    public final void submit(SdpCreateListener listener, MediaConstraints constraints, boolean iceRestart) {
        // Null constraints become an empty set. With iceRestart the mandatory IceRestart=true pair
        // is added to that object, which is the caller's own object when one is passed.
        MediaConstraints offerConstraints = constraints != null ? constraints : new MediaConstraints();
        if (iceRestart) {
            offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        }
        this.peerConnection.createOffer(new DispatchHelper(15, this, listener, false), offerConstraints);
    }

    /** Restarts ICE with the given servers and creates the restart offer. */
    public final void restartIce(SdpCreateListener listener, List iceServers, boolean iceRestart) {
        Logger.info(logPrefix() + "restartIce");
        // The configuration is replaced by one built from these servers alone before the offer is
        // created.
        this.peerConnection.setConfiguration(new PeerConnection.RTCConfiguration(iceServers));
        submit(listener, null, iceRestart);
    }

    /**
     * Creates the answer after setting the directions; with changeDtlsRole it is rebuilt as DTLS
     * active unless the remote is passive (SessionTask kind 0).
     */
    public final void createAnswer(SdpCreateListener listener, boolean changeDtlsRole, MediaConstraints constraints) {
        // the offer's transceivers exist now: they get the directions (and the camera) asked for
        updateMedia(this.held, this.videoParameters);
        // Captured because inside the anonymous listener, this refers to the listener and not the
        // wrapper.
        PeerConnectionWrapper wrapper = this;
        this.peerConnection.createAnswer(new DispatchHelper(15, this, new SdpCreateListener() {
            @Override
            public void onCreateError(String error) {
                // A create error reaches the caller's listener directly, without the SessionTask.
                listener.onCreateError(error);
            }

            @Override
            public void onCreateSuccess(SessionDescription description) {
                // Success is moved onto the wrapper's executor; the SessionTask gets the answer,
                // the flag true, changeDtlsRole and the caller's listener.
                wrapper.executor.execute(new SessionTask(new app.wrapper.WrapperHolder(wrapper), description, true, changeDtlsRole, listener));
            }
        }, false), constraints != null ? constraints : new MediaConstraints());
    }

    /** Answers an incoming re-INVITE after its remote description is set. */
    public final void startNegotiation(SdpCreateListener listener, boolean changeDtlsRole, MediaOptions options) {
        // Passes null constraints, so createAnswer falls back to an empty set.
        createAnswer(listener, changeDtlsRole, null);
    }

    public final void setLocalDescription(SessionDescription sdp, SdpSetListener listener) {
        this.peerConnection.setLocalDescription(new SdpResultObserver(this, listener, sdp), sdp);
    }

    public final void setRemoteDescription(SessionDescription sdp, SdpSetListener listener) {
        this.peerConnection.setRemoteDescription(new SdpResultObserver(this, sdp, listener), sdp);
    }

    /** Sets the offer as local and the answer as remote description; a failure is logged. */
    public final void applyDescriptions(SessionDescription offer, SessionDescription answer) {
        // Shared by both steps: either failure is only logged and success does nothing, so the
        // caller is never told the outcome.
        SdpSetListener listener = new SdpSetListener() {
            @Override
            public void onSetFailure(String error) {
                Logger.error(logPrefix() + "applyDescriptions: " + error);
            }

            @Override
            public void onSetSuccess() {
            }
        };
        setLocalDescription(offer, listener);
        setRemoteDescription(answer, listener);
    }

    /** Adds the remote candidates; one that is refused is logged and skipped. */
    public final void addIceCandidates(CopyOnWriteArrayList<IceCandidate> candidates) {
        for (IceCandidate candidate : candidates) {
            // addIceCandidate returns false for a refused candidate; the loop goes on with the
            // rest.
            if (!this.peerConnection.addIceCandidate(candidate)) {
                Logger.error(logPrefix() + "addIceCandidates: failed to set candidate");
            }
        }
    }

    /** Adds the candidates that came before the remote description. */
    public final void applyPendingCandidates() {
        addIceCandidates(this.pendingCandidates);
        // Cleared after adding, so a later call does not add the same candidates again.
        this.pendingCandidates.clear();
    }

    /**
     * Sets the transceiver directions for the hold flag and the video parameters, without a new
     * offer.
     */
    public final void updateMedia(boolean held, VideoParameters params) {
        // Stored even when there is no connection, so a later createAnswer applies the last hold
        // flag asked for.
        this.held = held;
        if (this.peerConnection == null) {
            return;
        }
        // Video is added first, so a transceiver it creates also gets its direction in the loop
        // below.
        if (!held && params.sendVideo) {
            addLocalVideo(params.streamType == 2);
        }
        for (RtpTransceiver transceiver : this.peerConnection.getTransceivers()) {
            boolean video = transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
            // Example: held false, sendVideo true and receiveVideo false give audio SEND_RECV and
            // video SEND_ONLY. With sendVideo false and receiveVideo true, video is RECV_ONLY.
            // held true makes every transceiver INACTIVE.
            boolean send = !held && (!video || params.sendVideo);
            boolean receive = !held && (!video || params.receiveVideo);
            transceiver.setDirection(send ? (receive ? RtpTransceiver.RtpTransceiverDirection.SEND_RECV : RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)
                    : (receive ? RtpTransceiver.RtpTransceiverDirection.RECV_ONLY : RtpTransceiver.RtpTransceiverDirection.INACTIVE));
        }
    }

    /** Sets the directions for a change that renegotiates (hold, send or receive video). */
    public final void applyVideoState(boolean held, VideoParameters params) {
        Logger.info(logPrefix() + "applyVideoState: held: " + held + ", " + params);
        updateMedia(held, params);
    }

    /** Plan B servers: nothing to adjust with unified-plan transceivers. */
    public final void applyServerPlanB() {
        this.keepRemoteEntries = true;
    }

    /** Adds the local audio track, made with the given constraints, to be offered or answered. */
    public final void createOffer(AudioConstraints audio, VideoParameters video) {
        addLocalAudio(this.factory, audio);
    }

    /** Adds the local audio track made by factory; sendAudio mutes it and DTMF goes on its sender. */
    public final void addLocalAudio(com.melbevex.webrtc.PeerConnectionFactory factory, AudioConstraints audio) {
        // The track id is always "audio0", and the track starts enabled or muted according to
        // audio.enabled; recording it in localStreams makes close dispose it.
        AudioSource source = factory.createAudioSource(audio.constraints);
        AudioTrack track = factory.createAudioTrack("audio0", source);
        track.setEnabled(audio.enabled);
        this.peerConnection.addTrack(track, java.util.Collections.singletonList(this.id));
        LocalStreamTrack local = new LocalStreamTrack();
        local.id = "audio0";
        local.track = track;
        this.localStreams.add(local);
    }

    /**
     * Sends the camera (or the screen) on a video transceiver, unless this source is sent already;
     * another source sent before is replaced. The new track makes the peer connection ask for a
     * renegotiation.
     */
    private void addLocalVideo(boolean screen) {
        // Returns for the check connection, whose listener is no CallSession, and when the
        // requested source is already being sent: 2 is the screen and 1 the camera, as set below.
        if (!(this.listener instanceof CallSession) || (this.localVideo != null && this.localVideo.videoSourceType == (screen ? 2 : 1))) {
            return;
        }
        CallSession call = (CallSession) this.listener;
        VideoStream stream = new VideoStream(com.melbevex.webrtc.EglBase.create());
        stream.context = call.context.context;
        stream.videoSourceType = screen ? 2 : 1;
        stream.type = screen ? 1 : 0;
        stream.createVideoTrack(null, screen, call.context.peerConnectionFactory);
        // Without a track nothing changes, and any earlier stream goes on being sent.
        if (stream.track == null) {
            return;
        }
        VideoStream old = this.localVideo;
        if (old != null) {
            // The new track goes onto the sender that carried the old one, so the existing
            // transceiver is reused instead of another being added.
            for (com.melbevex.webrtc.RtpSender sender : this.peerConnection.getSenders()) {
                if (sender.track() == old.track) {
                    sender.setTrack(stream.track, false);
                }
            }
            // The old stream is dropped from localStreams before it is closed, and its removal
            // event is posted before the added event.
            this.localStreams.remove(old);
            old.close();
            call.eventQueue.enqueue(new app.events.LocalVideoStreamRemovedEvent(call, old));
        } else {
            // The first video track is added with the wrapper id as its stream id, as the audio
            // track is.
            this.peerConnection.addTrack(stream.track, java.util.Collections.singletonList(this.id));
        }
        // Only camera streams get a back-reference to this wrapper and join the camera listeners;
        // screen streams do neither.
        if (!screen) {
            stream.wrapper = this;
            app.audio.CameraManager.getInstance(stream.context).cameraListeners.add(stream);
        }
        this.localVideo = stream;
        this.localStreams.add(stream);
        call.eventQueue.enqueue(new app.events.LocalVideoStreamAddedEvent(call, stream));
    }

    /** The connection is ready for the far end's offer. */
    public final void start() {
        Logger.info(logPrefix() + "start: " + this.peerConnection.signalingState());
    }

    public final void dispose() {
        close();
        // Only a check wrapper shuts down its executor; a call's wrapper leaves the call's
        // executor running.
        if (this.factory != null) {
            this.executor.shutdown();
        }
    }

    public final void close() {
        Logger.info(logPrefix() + "close");
        // Order: the task queue is closed, then the local tracks are disposed, then the
        // connection. A second close finds an empty list and a null connection, so it skips both.
        this.taskQueue.close();
        for (Object stream : this.localStreams) {
            ((PeerStateBase) stream).close();
        }
        this.localStreams.clear();
        if (this.peerConnection != null) {
            this.peerConnection.dispose();
            this.peerConnection = null;
        }
    }
}
