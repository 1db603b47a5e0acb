/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a peer
 * connection that negotiates for real in SDP text (transceivers, mids, directions, codecs, ICE
 * credentials and candidates) and moves no media. Its results and events reach the caller on
 * one shared signaling thread, in order.
 */
package com.melbevex.webrtc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE, GATHER_CONTINUALLY
    }

    public enum KeyType {
        RSA, ECDSA
    }

    /** A STUN or TURN server. */
    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }
    }

    /** The connection's ICE servers and policies. */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** The connection's events; each has an empty default. */
    public interface Observer {
        default void onSignalingChange(SignalingState newState) {
        }

        default void onIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        default void onIceGatheringChange(IceGatheringState newState) {
        }

        default void onIceCandidate(IceCandidate candidate) {
        }

        default void onRenegotiationNeeded() {
        }

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onRemoveTrack(RtpReceiver receiver) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private static final String TAG = "PeerConnection: ";
    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "pc-signaling");
        thread.setDaemon(true);
        return thread;
    });

    private final Observer observer;
    private RTCConfiguration configuration;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    /** Transceivers by m-line index. */
    private final List<RtpTransceiver> mLines = new ArrayList<>();
    /** Mids handed out by the last createOffer to transceivers that had none. */
    private final Map<String, RtpTransceiver> offeredMids = new HashMap<>();
    private final Map<String, MediaStream> remoteStreams = new HashMap<>();
    private final String cname = Sdp.randomIceString(16);
    /**
     * The fingerprint is random text and configuration.keyType is never read in this stub, unlike
     * a WebRTC peer connection, whose fingerprint is the hash of a DTLS certificate it generates
     * with the chosen key type.
     */
    private final String fingerprint = Sdp.randomFingerprint();
    private final long sessionId = Sdp.randomSessionId();
    private int sessionVersion = 1;
    private int nextMid;

    private SessionDescription localDescription;
    private Sdp.Description local;
    private SessionDescription remoteDescription;
    private Sdp.Description remote;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;

    private String iceUfrag = Sdp.randomIceString(4);
    private String icePwd = Sdp.randomIceString(24);
    private String pendingUfrag;
    private String pendingPwd;
    private boolean iceRestartRequested;
    private String gatheredUfrag;
    private int gatheredMLine = -1;
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private String remoteUfrag;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private String connectedCredentials;

    private boolean negotiatedOnce;
    private boolean negotiationChanged;
    private boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    // Transceivers, senders, tracks

    public synchronized List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    /** The senders of the transceivers that are not stopped. */
    public synchronized List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) {
            if (!transceiver.isStopped()) {
                senders.add(transceiver.getSender());
            }
        }
        return senders;
    }

    /**
     * Sends a track: on a transceiver a remote offer made for its kind that never sent, else on a
     * new send-receive transceiver. Null when closed or the track is already sent.
     */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (closed || track == null) {
            return null;
        }
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getSender().track() == track) {
                Logging.log(Logging.Severity.LS_ERROR, TAG, "addTrack: sender already exists for track " + track.id());
                return null;
            }
        }
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.fromRemote && !transceiver.hasSent && !transceiver.isStopped()
                    && transceiver.getMediaType() == track.mediaType()) {
                transceiver.getSender().setTrack(track, false);
                transceiver.hasSent = true;
                transceiver.getSender().streamIds().clear();
                transceiver.getSender().streamIds().addAll(streamIds == null ? Collections.emptyList() : streamIds);
                RtpTransceiver.RtpTransceiverDirection direction = transceiver.getDirection();
                transceiver.setDirectionInternal(RtpTransceiver.RtpTransceiverDirection.of(true, direction.receives()));
                transceiverChanged();
                return transceiver.getSender();
            }
        }
        RtpTransceiver transceiver = new RtpTransceiver(this, track.mediaType(), track, new RtpTransceiver.RtpTransceiverInit(
                RtpTransceiver.RtpTransceiverDirection.SEND_RECV, streamIds == null ? Collections.emptyList() : streamIds), false);
        transceivers.add(transceiver);
        transceiverChanged();
        return transceiver.getSender();
    }

    public synchronized RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        if (closed || track == null) {
            return null;
        }
        return newTransceiver(track.mediaType(), track, init);
    }

    public synchronized RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        if (closed) {
            return null;
        }
        return newTransceiver(mediaType, null, init);
    }

    private RtpTransceiver newTransceiver(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(this, mediaType, track,
                init == null ? new RtpTransceiver.RtpTransceiverInit() : init, false);
        transceivers.add(transceiver);
        transceiverChanged();
        return transceiver;
    }

    // Offer and answer

    /**
     * Builds an offer with one m-section per transceiver. Constraints: "IceRestart" (new ICE
     * credentials), "OfferToReceiveAudio"/"OfferToReceiveVideo" (a receive-only m-line when no
     * transceiver of that kind exists).
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String text;
        synchronized (this) {
            if (closed) {
                createFailed(sdpObserver, "CreateOffer failed because the session was shut down");
                return;
            }
            if (signalingState == SignalingState.HAVE_REMOTE_OFFER || signalingState == SignalingState.HAVE_LOCAL_PRANSWER) {
                createFailed(sdpObserver, "CreateOffer called when the signaling state is " + signalingState);
                return;
            }
            boolean restart = iceRestartRequested || constraints != null && "true".equalsIgnoreCase(constraints.find("IceRestart"));
            if (restart && pendingUfrag == null) {
                pendingUfrag = Sdp.randomIceString(4);
                pendingPwd = Sdp.randomIceString(24);
            }
            if (constraints != null) {
                offerToReceive(constraints.find("OfferToReceiveAudio"), MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
                offerToReceive(constraints.find("OfferToReceiveVideo"), MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
            }
            List<RtpTransceiver> lines = new ArrayList<>(mLines);
            for (RtpTransceiver transceiver : transceivers) {
                if (!lines.contains(transceiver) && !transceiver.isStopped()) {
                    lines.add(transceiver);
                }
            }
            List<Sdp.Section> sections = new ArrayList<>();
            for (RtpTransceiver transceiver : lines) {
                if (transceiver == null) {
                    continue;
                }
                String mid = transceiver.mid;
                if (mid == null) {
                    mid = midFor(transceiver);
                }
                Sdp.Section section = localSection(transceiver, mid, transceiver.getDirection(), "actpass");
                section.codecs.addAll(Sdp.localCodecs(section.kind));
                if (transceiver.isStopped()) {
                    section.port = 0;
                }
                List<RtpParameters.Encoding> encodings = transceiver.getSender().encodings();
                if (encodings.size() > 1 && transceiver.getDirection().sends()) {
                    section.ssrcLines.clear();
                    for (RtpParameters.Encoding encoding : encodings) {
                        if (encoding.rid != null) {
                            section.rids.add(encoding.rid + " send");
                        }
                    }
                }
                sections.add(section);
            }
            addGatheredCandidates(sections);
            text = write(sections, configuration.bundlePolicy != BundlePolicy.MAXCOMPAT);
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, text);
        if (sdpObserver != null) {
            post(() -> sdpObserver.onCreateSuccess(offer));
        }
    }

    /** Answers the remote offer m-line by m-line with the transceivers matched to it. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String text;
        synchronized (this) {
            if (closed) {
                createFailed(sdpObserver, "CreateAnswer failed because the session was shut down");
                return;
            }
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
                createFailed(sdpObserver, "CreateAnswer called when the signaling state is " + signalingState);
                return;
            }
            List<Sdp.Section> sections = new ArrayList<>();
            for (int i = 0; i < remote.sections.size(); i++) {
                Sdp.Section offered = remote.sections.get(i);
                RtpTransceiver transceiver = i < mLines.size() ? mLines.get(i) : null;
                List<Sdp.Codec> codecs = Sdp.acceptedCodecs(offered);
                Sdp.Section section;
                if (transceiver == null || transceiver.isStopped() || offered.rejected() || !Sdp.hasMediaCodec(codecs)) {
                    section = new Sdp.Section();
                    section.kind = offered.kind;
                    section.mid = offered.mid;
                    section.port = 0;
                    section.formats.addAll(offered.formats.isEmpty() ? Collections.singletonList("0") : offered.formats.subList(0, 1));
                } else {
                    RtpTransceiver.RtpTransceiverDirection remoteDirection = Sdp.direction(offered.direction);
                    RtpTransceiver.RtpTransceiverDirection direction = RtpTransceiver.RtpTransceiverDirection.of(
                            transceiver.getDirection().sends() && remoteDirection.receives(),
                            transceiver.getDirection().receives() && remoteDirection.sends());
                    section = localSection(transceiver, offered.mid, direction, "active".equals(offered.setup) ? "passive" : "active");
                    section.codecs.addAll(codecs);
                    for (String rid : offered.rids) {
                        String[] parts = rid.split(" ");
                        section.rids.add(parts[0] + " " + (parts.length > 1 && parts[1].equals("send") ? "recv" : "send"));
                    }
                }
                section.proto = offered.proto;
                sections.add(section);
            }
            addGatheredCandidates(sections);
            text = write(sections, remote.bundle != null);
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, text);
        if (sdpObserver != null) {
            post(() -> sdpObserver.onCreateSuccess(answer));
        }
    }

    /** Applies a local offer or answer read from its text, then gathers local candidates. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        synchronized (this) {
            String error = applyLocal(description);
            if (error != null) {
                setFailed(sdpObserver, "Failed to set local " + typeName(description) + " sdp: " + error);
                return;
            }
            Logging.log(Logging.Severity.LS_INFO, TAG, "local " + typeName(description) + " is set, signaling state: " + signalingState);
            if (description.type != SessionDescription.Type.ROLLBACK) {
                gatherCandidates();
            }
            if (description.type == SessionDescription.Type.ANSWER) {
                negotiationComplete();
            }
        }
        setSucceeded(sdpObserver);
    }

    /** Applies a remote offer or answer read from its text; new m-lines get receiving transceivers. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        synchronized (this) {
            String error = applyRemote(description);
            if (error != null) {
                setFailed(sdpObserver, "Failed to set remote " + typeName(description) + " sdp: " + error);
                return;
            }
            Logging.log(Logging.Severity.LS_INFO, TAG, "remote " + typeName(description) + " is set, signaling state: " + signalingState);
            if (description.type == SessionDescription.Type.ANSWER) {
                negotiationComplete();
            }
        }
        setSucceeded(sdpObserver);
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    // ICE

    /**
     * Adds a remote candidate ("candidate:..." with or without "a="); false without a remote
     * description, for an unknown m-line or a line that is not a candidate.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remote == null || candidate == null || candidate.sdp == null) {
            return false;
        }
        String line = candidate.sdp.startsWith("a=") ? candidate.sdp.substring(2) : candidate.sdp;
        String[] tokens = line.split("\\s");
        if (!line.startsWith("candidate:") || tokens.length < 8 || !tokens[6].equals("typ")) {
            Logging.log(Logging.Severity.LS_ERROR, TAG, "addIceCandidate: failed to parse " + candidate.sdp);
            return false;
        }
        int index = -1;
        if (candidate.sdpMid != null) {
            Sdp.Section section = remote.byMid(candidate.sdpMid);
            index = section == null ? -1 : remote.sections.indexOf(section);
        } else if (candidate.sdpMLineIndex >= 0 && candidate.sdpMLineIndex < remote.sections.size()) {
            index = candidate.sdpMLineIndex;
        }
        if (index < 0) {
            Logging.log(Logging.Severity.LS_ERROR, TAG, "addIceCandidate: no m-line for " + candidate);
            return false;
        }
        remoteCandidates.add(new IceCandidate(remote.sections.get(index).mid, index, line));
        updateIce();
        return true;
    }

    /** The next offer carries new ICE credentials. */
    public synchronized void restartIce() {
        // This stub only sets a flag for the next createOffer and raises no onRenegotiationNeeded,
        // whereas a WebRTC peer connection's restartIce also fires the negotiation-needed event so
        // that the application makes that offer.
        iceRestartRequested = true;
    }

    /**
     * This stub takes the new configuration whole without any check, so even a changed bundle
     * policy shows in the next offer's BUNDLE group; a WebRTC peer connection refuses to change
     * its bundle or RTCP-mux policy after creation.
     */
    public synchronized boolean setConfiguration(RTCConfiguration config) {
        if (closed || config == null) {
            return false;
        }
        configuration = config;
        return true;
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    // Stats

    /**
     * Delivers a report of the transport, candidates, codecs and RTP streams; no media flows, so
     * the counters stay zero.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        RTCStatsReport report;
        synchronized (this) {
            report = buildStats();
        }
        post(() -> callback.onStatsDelivered(report));
    }

    // Closing

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            for (RtpTransceiver transceiver : transceivers) {
                transceiver.markStopped();
            }
            setSignalingState(SignalingState.CLOSED);
            setIceConnectionState(IceConnectionState.CLOSED);
            setConnectionState(PeerConnectionState.CLOSED);
            Logging.log(Logging.Severity.LS_INFO, TAG, "closed");
        }
    }

    /** Closes the connection and ends the remote tracks. */
    public void dispose() {
        close();
        synchronized (this) {
            for (RtpTransceiver transceiver : transceivers) {
                transceiver.getReceiver().track().dispose();
            }
            remoteStreams.clear();
        }
    }

    // Applying descriptions

    private String applyLocal(SessionDescription description) {
        if (closed) {
            return "the session was shut down";
        }
        if (description == null || description.type == null) {
            return "no description";
        }
        if (description.type == SessionDescription.Type.ROLLBACK) {
            if (signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                return "rollback called when the signaling state is " + signalingState;
            }
            offeredMids.clear();
            setSignalingState(SignalingState.STABLE);
            return null;
        }
        Sdp.Description parsed;
        try {
            parsed = Sdp.parse(description.description);
        } catch (IllegalArgumentException e) {
            return "failed to parse: " + e.getMessage();
        }
        if (description.type == SessionDescription.Type.OFFER) {
            if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                return "called in wrong state: " + signalingState;
            }
            List<RtpTransceiver> matched = new ArrayList<>();
            for (Sdp.Section section : parsed.sections) {
                RtpTransceiver transceiver = byMid(section.mid);
                if (transceiver == null) {
                    transceiver = offeredMids.get(section.mid);
                }
                if (transceiver == null || !MediaStreamTrack.kindOf(transceiver.getMediaType()).equals(section.kind)) {
                    return "no " + section.kind + " transceiver for mid " + section.mid;
                }
                matched.add(transceiver);
            }
            for (int i = 0; i < matched.size(); i++) {
                assign(matched.get(i), parsed.sections.get(i).mid, i);
            }
            offeredMids.clear();
            setSignalingState(SignalingState.HAVE_LOCAL_OFFER);
        } else {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
                return "called in wrong state: " + signalingState;
            }
            if (parsed.sections.size() != remote.sections.size()) {
                return "the answer has " + parsed.sections.size() + " m-lines, the offer " + remote.sections.size();
            }
            if (description.type == SessionDescription.Type.ANSWER) {
                for (int i = 0; i < parsed.sections.size(); i++) {
                    negotiated(mLines.get(i), parsed.sections.get(i), Sdp.direction(parsed.sections.get(i).direction));
                }
            }
            setSignalingState(description.type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : SignalingState.HAVE_LOCAL_PRANSWER);
        }
        localDescription = description;
        local = parsed;
        if (!parsed.sections.isEmpty() && parsed.sections.get(0).ufrag != null && !parsed.sections.get(0).ufrag.equals(iceUfrag)) {
            iceUfrag = parsed.sections.get(0).ufrag;
            icePwd = parsed.sections.get(0).pwd;
            pendingUfrag = null;
            pendingPwd = null;
            iceRestartRequested = false;
        }
        return null;
    }

    private String applyRemote(SessionDescription description) {
        if (closed) {
            return "the session was shut down";
        }
        if (description == null || description.type == null) {
            return "no description";
        }
        if (description.type == SessionDescription.Type.ROLLBACK) {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                return "rollback called when the signaling state is " + signalingState;
            }
            setSignalingState(SignalingState.STABLE);
            return null;
        }
        Sdp.Description parsed;
        try {
            parsed = Sdp.parse(description.description);
        } catch (IllegalArgumentException e) {
            return "failed to parse: " + e.getMessage();
        }
        if (description.type == SessionDescription.Type.OFFER) {
            if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                return "called in wrong state: " + signalingState;
            }
            for (Sdp.Section section : parsed.sections) {
                RtpTransceiver transceiver = byMid(section.mid);
                if (transceiver != null && !MediaStreamTrack.kindOf(transceiver.getMediaType()).equals(section.kind)) {
                    return "m-line " + section.mid + " changed its kind to " + section.kind;
                }
            }
            for (int i = 0; i < parsed.sections.size(); i++) {
                Sdp.Section section = parsed.sections.get(i);
                RtpTransceiver transceiver = byMid(section.mid);
                if (transceiver == null) {
                    transceiver = unassociated(section.kind);
                }
                if (transceiver == null) {
                    transceiver = new RtpTransceiver(this, MediaStreamTrack.VIDEO_TRACK_KIND.equals(section.kind) ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                            : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, null,
                            new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY), true);
                    transceivers.add(transceiver);
                }
                assign(transceiver, section.mid, i);
                if (section.rejected()) {
                    transceiver.markStopped();
                }
                remoteSends(transceiver, section);
            }
            setSignalingState(SignalingState.HAVE_REMOTE_OFFER);
        } else {
            if (signalingState != SignalingState.HAVE_LOCAL_OFFER && signalingState != SignalingState.HAVE_REMOTE_PRANSWER) {
                return "called in wrong state: " + signalingState;
            }
            if (parsed.sections.size() != local.sections.size()) {
                return "the answer has " + parsed.sections.size() + " m-lines, the offer " + local.sections.size();
            }
            for (int i = 0; i < parsed.sections.size(); i++) {
                if (!parsed.sections.get(i).mid.equals(local.sections.get(i).mid)) {
                    return "m-line " + i + " has mid " + parsed.sections.get(i).mid + ", the offer " + local.sections.get(i).mid;
                }
            }
            for (int i = 0; i < parsed.sections.size(); i++) {
                Sdp.Section section = parsed.sections.get(i);
                RtpTransceiver transceiver = mLines.get(i);
                if (description.type == SessionDescription.Type.ANSWER) {
                    negotiated(transceiver, section, Sdp.reverse(Sdp.direction(section.direction)));
                }
                remoteSends(transceiver, section);
            }
            setSignalingState(description.type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : SignalingState.HAVE_REMOTE_PRANSWER);
        }
        remoteDescription = description;
        remote = parsed;
        String ufrag = parsed.sections.isEmpty() ? null : parsed.sections.get(0).ufrag;
        if (ufrag != null && !ufrag.equals(remoteUfrag)) {
            if (remoteUfrag != null && description.type == SessionDescription.Type.OFFER && pendingUfrag == null) {
                // the remote side restarts ICE: the answer carries new local credentials too
                pendingUfrag = Sdp.randomIceString(4);
                pendingPwd = Sdp.randomIceString(24);
            }
            remoteUfrag = ufrag;
            remoteCandidates.clear();
        }
        for (int i = 0; i < parsed.sections.size(); i++) {
            for (String candidate : parsed.sections.get(i).candidates) {
                remoteCandidates.add(new IceCandidate(parsed.sections.get(i).mid, i, candidate));
            }
        }
        return null;
    }

    /** Records what an answer settled for one m-line. */
    private void negotiated(RtpTransceiver transceiver, Sdp.Section section, RtpTransceiver.RtpTransceiverDirection current) {
        if (section.rejected()) {
            transceiver.markStopped();
            return;
        }
        if (transceiver.isStopped()) {
            return;
        }
        transceiver.currentDirection = current;
        transceiver.negotiatedCodecs.clear();
        for (Sdp.Codec codec : section.codecs) {
            transceiver.negotiatedCodecs.add(codec.name());
        }
    }

    /** Starts or ends the receiver's track as the remote side starts or stops sending. */
    private void remoteSends(RtpTransceiver transceiver, Sdp.Section section) {
        boolean sends = !section.rejected() && !transceiver.isStopped() && Sdp.direction(section.direction).sends();
        if (sends && !transceiver.receiving) {
            transceiver.receiving = true;
            List<MediaStream> streams = new ArrayList<>();
            for (String msid : section.msids) {
                String streamId = msid.split(" ")[0];
                if (!streamId.equals("-")) {
                    MediaStream stream = remoteStreams.computeIfAbsent(streamId, MediaStream::new);
                    stream.add(transceiver.getReceiver().track());
                    streams.add(stream);
                }
            }
            MediaStream[] streamArray = streams.toArray(new MediaStream[0]);
            post(() -> {
                observer.onTrack(transceiver);
                observer.onAddTrack(transceiver.getReceiver(), streamArray);
            });
        } else if (!sends && transceiver.receiving) {
            transceiver.receiving = false;
            post(() -> observer.onRemoveTrack(transceiver.getReceiver()));
        }
    }

    private void assign(RtpTransceiver transceiver, String mid, int index) {
        transceiver.mid = mid;
        transceiver.mLineIndex = index;
        while (mLines.size() <= index) {
            mLines.add(null);
        }
        RtpTransceiver previous = mLines.get(index);
        if (previous != null && previous != transceiver) {
            previous.mLineIndex = -1;
        }
        mLines.set(index, transceiver);
        try {
            nextMid = Math.max(nextMid, Integer.parseInt(mid) + 1);
        } catch (NumberFormatException e) {
            // a remote mid that is not a number leaves the counter as it is
        }
    }

    private RtpTransceiver byMid(String mid) {
        for (RtpTransceiver transceiver : transceivers) {
            if (mid.equals(transceiver.mid)) {
                return transceiver;
            }
        }
        return null;
    }

    /** A transceiver added locally that no m-line carries yet. */
    private RtpTransceiver unassociated(String kind) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.mid == null && !transceiver.isStopped() && !transceiver.fromRemote
                    && MediaStreamTrack.kindOf(transceiver.getMediaType()).equals(kind)) {
                return transceiver;
            }
        }
        return null;
    }

    private String midFor(RtpTransceiver transceiver) {
        for (Map.Entry<String, RtpTransceiver> entry : offeredMids.entrySet()) {
            if (entry.getValue() == transceiver) {
                return entry.getKey();
            }
        }
        String mid;
        do {
            mid = String.valueOf(nextMid++);
        } while (byMid(mid) != null || offeredMids.containsKey(mid));
        offeredMids.put(mid, transceiver);
        return mid;
    }

    private void offerToReceive(String value, MediaStreamTrack.MediaType mediaType) {
        if (!"true".equalsIgnoreCase(value)) {
            return;
        }
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getMediaType() == mediaType && !transceiver.isStopped()) {
                return;
            }
        }
        transceivers.add(new RtpTransceiver(this, mediaType, null,
                new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY), false));
    }

    // Writing descriptions

    private Sdp.Section localSection(RtpTransceiver transceiver, String mid, RtpTransceiver.RtpTransceiverDirection direction, String setup) {
        Sdp.Section section = new Sdp.Section();
        section.kind = MediaStreamTrack.kindOf(transceiver.getMediaType());
        section.mid = mid;
        section.direction = Sdp.directionText(direction);
        section.ufrag = pendingUfrag != null ? pendingUfrag : iceUfrag;
        section.pwd = pendingPwd != null ? pendingPwd : icePwd;
        section.fingerprint = fingerprint;
        section.setup = setup;
        MediaStreamTrack track = transceiver.getSender().track();
        if (track != null && direction.sends()) {
            List<String> streamIds = transceiver.getSender().streamIds();
            String msid = (streamIds.isEmpty() ? "-" : streamIds.get(0)) + " " + track.id();
            for (String streamId : streamIds) {
                section.msids.add(streamId + " " + track.id());
            }
            if (streamIds.isEmpty()) {
                section.msids.add(msid);
            }
            long ssrc = transceiver.getSender().encodings().get(0).ssrc;
            section.ssrcLines.add("a=ssrc:" + ssrc + " cname:" + cname);
            section.ssrcLines.add("a=ssrc:" + ssrc + " msid:" + msid);
        }
        return section;
    }

    private String write(List<Sdp.Section> sections, boolean bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\n");
        sb.append("t=0 0\r\n");
        if (bundle) {
            StringBuilder mids = new StringBuilder();
            for (Sdp.Section section : sections) {
                if (!section.rejected()) {
                    mids.append(' ').append(section.mid);
                }
            }
            if (mids.length() > 0) {
                sb.append("a=group:BUNDLE").append(mids).append("\r\n");
            }
        }
        Set<String> streams = new LinkedHashSet<>();
        for (Sdp.Section section : sections) {
            for (String msid : section.msids) {
                String streamId = msid.split(" ")[0];
                if (!streamId.equals("-")) {
                    streams.add(streamId);
                }
            }
        }
        sb.append("a=msid-semantic: WMS");
        for (String stream : streams) {
            sb.append(' ').append(stream);
        }
        sb.append("\r\n");
        for (Sdp.Section section : sections) {
            Sdp.write(sb, section);
        }
        return sb.toString();
    }

    // Negotiation and ICE states

    /** A transceiver changed what it sends or receives. */
    void transceiverChanged() {
        synchronized (this) {
            if (!negotiatedOnce || closed) {
                return;
            }
            negotiationChanged = true;
            if (signalingState == SignalingState.STABLE) {
                post(this::checkNegotiationNeeded);
            }
        }
    }

    private void negotiationComplete() {
        negotiatedOnce = true;
        updateIce();
        if (negotiationChanged) {
            post(this::checkNegotiationNeeded);
        }
    }

    private void checkNegotiationNeeded() {
        synchronized (this) {
            if (closed || signalingState != SignalingState.STABLE || !negotiationChanged) {
                return;
            }
            negotiationChanged = false;
            if (!negotiationNeeded()) {
                return;
            }
        }
        Logging.log(Logging.Severity.LS_INFO, TAG, "renegotiation needed");
        observer.onRenegotiationNeeded();
    }

    /** Whether the transceivers want something the last local description does not say. */
    private boolean negotiationNeeded() {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.isStopped()) {
                if (transceiver.mLineIndex >= 0 && local != null && transceiver.mLineIndex < local.sections.size()
                        && !local.sections.get(transceiver.mLineIndex).rejected()) {
                    return true;
                }
                continue;
            }
            if (transceiver.mid == null || local == null || transceiver.mLineIndex >= local.sections.size()) {
                return true;
            }
            RtpTransceiver.RtpTransceiverDirection said = Sdp.direction(local.sections.get(transceiver.mLineIndex).direction);
            RtpTransceiver.RtpTransceiverDirection wanted = transceiver.getDirection();
            if (localDescription.type != SessionDescription.Type.OFFER && remote != null && transceiver.mLineIndex < remote.sections.size()) {
                RtpTransceiver.RtpTransceiverDirection offered = Sdp.direction(remote.sections.get(transceiver.mLineIndex).direction);
                wanted = RtpTransceiver.RtpTransceiverDirection.of(wanted.sends() && offered.receives(), wanted.receives() && offered.sends());
            }
            if (said != wanted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once both descriptions are set: checking, then connected and completed as soon as a remote
     * candidate is known, again after each ICE restart.
     */
    private void updateIce() {
        if (closed || local == null || remote == null || signalingState != SignalingState.STABLE) {
            return;
        }
        String credentials = iceUfrag + "/" + remoteUfrag;
        if (credentials.equals(connectedCredentials)) {
            return;
        }
        // No connectivity checks run in this stub: one known remote candidate moves ICE through
        // checking, connected and completed at once, and disconnected or failed are never
        // reported, while a WebRTC peer connection reaches connected only when a STUN check
        // succeeds on a candidate pair.
        setIceConnectionState(IceConnectionState.CHECKING);
        if (connectionState != PeerConnectionState.CONNECTED) {
            setConnectionState(PeerConnectionState.CONNECTING);
        }
        if (!remoteCandidates.isEmpty()) {
            connectedCredentials = credentials;
            setIceConnectionState(IceConnectionState.CONNECTED);
            setConnectionState(PeerConnectionState.CONNECTED);
            setIceConnectionState(IceConnectionState.COMPLETED);
        }
    }

    /** Host candidates on the loopback address for the first m-line in use, once per ufrag. */
    private void gatherCandidates() {
        if (iceUfrag.equals(gatheredUfrag) || local.sections.isEmpty()) {
            return;
        }
        gatheredUfrag = iceUfrag;
        localCandidates.clear();
        gatheredMLine = -1;
        setIceGatheringState(IceGatheringState.GATHERING);
        for (int i = 0; i < local.sections.size(); i++) {
            Sdp.Section section = local.sections.get(i);
            if (section.rejected()) {
                continue;
            }
            String foundation = Sdp.randomFoundation();
            int port = Sdp.randomPort();
            List<String> lines = new ArrayList<>();
            lines.add("candidate:" + foundation + " 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + iceUfrag + " network-id 1");
            if (configuration.tcpCandidatePolicy == TcpCandidatePolicy.ENABLED) {
                lines.add("candidate:" + Sdp.randomFoundation() + " 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active generation 0 ufrag "
                        + iceUfrag + " network-id 1");
            }
            for (String line : lines) {
                IceCandidate candidate = new IceCandidate(section.mid, i, line);
                localCandidates.add(candidate);
                post(() -> observer.onIceCandidate(candidate));
            }
            gatheredMLine = i;
            break;
        }
        setIceGatheringState(IceGatheringState.COMPLETE);
    }

    /** Puts the candidates gathered for the current credentials into a new description's m-line. */
    private void addGatheredCandidates(List<Sdp.Section> sections) {
        if (gatheredMLine < 0 || gatheredMLine >= sections.size() || sections.get(gatheredMLine).rejected()
                || !sections.get(gatheredMLine).ufrag.equals(gatheredUfrag)) {
            return;
        }
        for (IceCandidate candidate : localCandidates) {
            sections.get(gatheredMLine).candidates.add(candidate.sdp);
        }
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            post(() -> observer.onSignalingChange(state));
        }
    }

    private void setIceConnectionState(IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            Logging.log(Logging.Severity.LS_INFO, TAG, "ice connection state: " + state);
            post(() -> observer.onIceConnectionChange(state));
        }
    }

    private void setConnectionState(PeerConnectionState state) {
        if (connectionState != state) {
            connectionState = state;
            post(() -> observer.onConnectionChange(state));
        }
    }

    private void setIceGatheringState(IceGatheringState state) {
        if (iceGatheringState != state) {
            iceGatheringState = state;
            post(() -> observer.onIceGatheringChange(state));
        }
    }

    // Stats

    private RTCStatsReport buildStats() {
        long now = System.currentTimeMillis() * 1000L;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        boolean connected = iceConnectionState == IceConnectionState.CONNECTED || iceConnectionState == IceConnectionState.COMPLETED;
        String pairId = null;
        // This stub reports only the first local and first remote candidate, as one pair that
        // counts as succeeded, with DTLS connected, whenever ICE is connected or completed,
        // whereas a WebRTC stats report lists each gathered candidate and each checked pair and
        // takes the DTLS state from a real handshake.
        if (!localCandidates.isEmpty() && !remoteCandidates.isEmpty()) {
            String localId = "candidate-" + localCandidates.get(0).sdp.split(" ")[0].substring("candidate:".length());
            String remoteId = "candidate-" + remoteCandidates.get(0).sdp.split(" ")[0].substring("candidate:".length());
            candidateStats(stats, now, localId, "local-candidate", localCandidates.get(0));
            candidateStats(stats, now, remoteId, "remote-candidate", remoteCandidates.get(0));
            pairId = "pair-" + localId + "-" + remoteId;
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("transportId", "transport");
            pair.put("localCandidateId", localId);
            pair.put("remoteCandidateId", remoteId);
            pair.put("state", connected ? "succeeded" : "in-progress");
            pair.put("nominated", connected);
            pair.put("bytesSent", BigInteger.ZERO);
            pair.put("bytesReceived", BigInteger.ZERO);
            stats.put(pairId, new RTCStats(now, "candidate-pair", pairId, pair));
        }
        Map<String, Object> transport = new LinkedHashMap<>();
        transport.put("bytesSent", BigInteger.ZERO);
        transport.put("bytesReceived", BigInteger.ZERO);
        transport.put("dtlsState", connected ? "connected" : closed ? "closed" : "new");
        if (connected && pairId != null) {
            transport.put("selectedCandidatePairId", pairId);
        }
        stats.put("transport", new RTCStats(now, "transport", "transport", transport));
        for (RtpTransceiver transceiver : transceivers) {
            RtpTransceiver.RtpTransceiverDirection current = transceiver.currentDirection;
            if (transceiver.isStopped() || current == null || transceiver.mLineIndex < 0) {
                continue;
            }
            String kind = MediaStreamTrack.kindOf(transceiver.getMediaType());
            String codecId = codecStats(stats, now, transceiver);
            MediaStreamTrack track = transceiver.getSender().track();
            if (current.sends() && track != null) {
                String sourceId = "source-" + transceiver.mid;
                Map<String, Object> source = new LinkedHashMap<>();
                source.put("kind", kind);
                source.put("trackIdentifier", track.id());
                stats.put(sourceId, new RTCStats(now, "media-source", sourceId, source));
                for (RtpParameters.Encoding encoding : transceiver.getSender().encodings()) {
                    String id = "outbound-" + encoding.ssrc;
                    Map<String, Object> outbound = rtpMembers(kind, transceiver, encoding.ssrc, codecId);
                    if (encoding.rid != null) {
                        outbound.put("rid", encoding.rid);
                    }
                    outbound.put("mediaSourceId", sourceId);
                    outbound.put("active", encoding.active);
                    outbound.put("packetsSent", 0L);
                    outbound.put("bytesSent", BigInteger.ZERO);
                    if (kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND)) {
                        outbound.put("framesEncoded", 0L);
                        outbound.put("framesSent", 0L);
                    }
                    stats.put(id, new RTCStats(now, "outbound-rtp", id, outbound));
                }
            }
            if (current.receives() && transceiver.receiving) {
                Sdp.Section section = remote != null && transceiver.mLineIndex < remote.sections.size() ? remote.sections.get(transceiver.mLineIndex) : null;
                long ssrc = section != null && !section.ssrcs.isEmpty() ? section.ssrcs.get(0) : 0L;
                String id = "inbound-" + transceiver.mid + "-" + ssrc;
                Map<String, Object> inbound = rtpMembers(kind, transceiver, ssrc, codecId);
                inbound.put("trackIdentifier", transceiver.getReceiver().track().id());
                inbound.put("packetsReceived", 0L);
                inbound.put("bytesReceived", BigInteger.ZERO);
                inbound.put("packetsLost", 0);
                inbound.put("jitter", 0.0);
                if (kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND)) {
                    inbound.put("framesReceived", 0L);
                    inbound.put("framesDecoded", 0L);
                    inbound.put("framesDropped", 0L);
                } else {
                    inbound.put("totalAudioEnergy", 0.0);
                    inbound.put("totalSamplesDuration", 0.0);
                    inbound.put("concealedSamples", BigInteger.ZERO);
                }
                stats.put(id, new RTCStats(now, "inbound-rtp", id, inbound));
            }
        }
        return new RTCStatsReport(now, stats);
    }

    private static Map<String, Object> rtpMembers(String kind, RtpTransceiver transceiver, long ssrc, String codecId) {
        Map<String, Object> members = new LinkedHashMap<>();
        members.put("ssrc", ssrc);
        members.put("kind", kind);
        members.put("mid", transceiver.mid);
        members.put("transportId", "transport");
        if (codecId != null) {
            members.put("codecId", codecId);
        }
        return members;
    }

    /** The m-line's first negotiated codec as a "codec" stats object; its id or null. */
    private String codecStats(Map<String, RTCStats> stats, long now, RtpTransceiver transceiver) {
        Sdp.Description description = localDescription != null && localDescription.type != SessionDescription.Type.OFFER ? local : remote;
        if (description == null || transceiver.mLineIndex >= description.sections.size()) {
            return null;
        }
        Sdp.Section section = description.sections.get(transceiver.mLineIndex);
        for (String pt : section.formats) {
            Sdp.Codec codec = section.codec(pt);
            if (codec == null || !transceiver.negotiatedCodecs.contains(codec.name())) {
                continue;
            }
            String id = "codec-" + transceiver.mid + "-" + pt;
            String[] parts = codec.rtpmap.split("/");
            Map<String, Object> members = new LinkedHashMap<>();
            members.put("transportId", "transport");
            members.put("payloadType", Long.parseLong(pt));
            members.put("mimeType", section.kind + "/" + parts[0]);
            if (parts.length > 1) {
                members.put("clockRate", Long.parseLong(parts[1]));
            }
            if (parts.length > 2) {
                members.put("channels", Long.parseLong(parts[2]));
            }
            stats.put(id, new RTCStats(now, "codec", id, members));
            return id;
        }
        return null;
    }

    private static void candidateStats(Map<String, RTCStats> stats, long now, String id, String type, IceCandidate candidate) {
        String[] tokens = candidate.sdp.split(" ");
        Map<String, Object> members = new LinkedHashMap<>();
        members.put("transportId", "transport");
        members.put("protocol", tokens[2].toLowerCase(Locale.ROOT));
        members.put("priority", Long.parseLong(tokens[3]));
        members.put("address", tokens[4]);
        members.put("port", Integer.parseInt(tokens[5]));
        members.put("candidateType", tokens[7]);
        stats.put(id, new RTCStats(now, type, id, members));
    }

    // Callbacks

    private static String typeName(SessionDescription description) {
        return description == null || description.type == null ? "" : description.type.canonicalForm();
    }

    private static void createFailed(SdpObserver sdpObserver, String error) {
        Logging.log(Logging.Severity.LS_ERROR, TAG, error);
        if (sdpObserver != null) {
            post(() -> sdpObserver.onCreateFailure(error));
        }
    }

    private static void setFailed(SdpObserver sdpObserver, String error) {
        Logging.log(Logging.Severity.LS_ERROR, TAG, error);
        if (sdpObserver != null) {
            post(() -> sdpObserver.onSetFailure(error));
        }
    }

    private static void setSucceeded(SdpObserver sdpObserver) {
        if (sdpObserver != null) {
            post(sdpObserver::onSetSuccess);
        }
    }

    private static void post(Runnable runnable) {
        SIGNALING_THREAD.execute(runnable);
    }
}
