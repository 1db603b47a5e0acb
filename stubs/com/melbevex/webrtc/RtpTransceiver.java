/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): one
 * m-line of a peer connection: its kind, mid, sender, receiver, wanted direction and the
 * direction last negotiated.
 */
package com.melbevex.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED;

        boolean sends() {
            return this == SEND_RECV || this == SEND_ONLY;
        }

        boolean receives() {
            return this == SEND_RECV || this == RECV_ONLY;
        }

        static RtpTransceiverDirection of(boolean send, boolean receive) {
            return send ? (receive ? SEND_RECV : SEND_ONLY) : (receive ? RECV_ONLY : INACTIVE);
        }
    }

    /** How addTransceiver sets up a transceiver: direction, stream ids, simulcast encodings. */
    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;
        final List<String> streamIds;
        final List<RtpParameters.Encoding> sendEncodings;

        public RtpTransceiverInit() {
            this(RtpTransceiverDirection.SEND_RECV);
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this(direction, Collections.emptyList());
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this(direction, streamIds, Collections.emptyList());
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds, List<RtpParameters.Encoding> sendEncodings) {
            this.direction = direction;
            this.streamIds = new ArrayList<>(streamIds);
            this.sendEncodings = new ArrayList<>(sendEncodings);
        }
    }

    private final PeerConnection peerConnection;
    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    /** Created for a remote offer's m-line rather than by addTrack/addTransceiver. */
    final boolean fromRemote;
    volatile String mid;
    int mLineIndex = -1;
    private volatile RtpTransceiverDirection direction;
    volatile RtpTransceiverDirection currentDirection;
    volatile boolean stopped;
    /** The sender has had a track at some time. */
    boolean hasSent;
    /** The remote side sends on this m-line (the receiver's track is live). */
    boolean receiving;
    final Set<String> negotiatedCodecs = new HashSet<>();

    RtpTransceiver(PeerConnection peerConnection, MediaStreamTrack.MediaType mediaType, MediaStreamTrack track,
            RtpTransceiverInit init, boolean fromRemote) {
        this.peerConnection = peerConnection;
        this.mediaType = mediaType;
        this.fromRemote = fromRemote;
        this.direction = init.direction;
        this.sender = new RtpSender(this, track, init.streamIds, init.sendEncodings);
        this.hasSent = track != null;
        String remoteTrackId = UUID.randomUUID().toString();
        this.receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                ? new VideoTrack(remoteTrackId) : new AudioTrack(remoteTrackId));
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    /** The mid once the m-line is in a description that was set; null before. */
    public String getMid() {
        return mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    /** The direction last negotiated; null before any answer. */
    public RtpTransceiverDirection getCurrentDirection() {
        return currentDirection;
    }

    /** Changes the wanted direction; it takes effect with the next offer/answer. */
    public boolean setDirection(RtpTransceiverDirection newDirection) {
        if (stopped || newDirection == RtpTransceiverDirection.STOPPED) {
            return false;
        }
        if (direction != newDirection) {
            direction = newDirection;
            peerConnection.transceiverChanged();
        }
        return true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Stops sending and receiving; the m-line is rejected (port 0) from the next offer on. */
    public void stop() {
        if (stopped) {
            return;
        }
        markStopped();
        peerConnection.transceiverChanged();
    }

    void markStopped() {
        stopped = true;
        direction = RtpTransceiverDirection.STOPPED;
        currentDirection = RtpTransceiverDirection.STOPPED;
        receiving = false;
    }

    /** Direction set by the peer connection itself (addTrack/removeTrack), without a callback. */
    void setDirectionInternal(RtpTransceiverDirection newDirection) {
        direction = newDirection;
    }

    boolean canSendDtmf() {
        RtpTransceiverDirection current = currentDirection;
        synchronized (peerConnection) {
            return !stopped && current != null && current.sends() && negotiatedCodecs.contains("telephone-event");
        }
    }
}
