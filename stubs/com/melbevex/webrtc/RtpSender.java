/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * sending half of a transceiver: its track, stream ids, encodings and (for audio) DTMF sender.
 */
package com.melbevex.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps a sender's track, stream ids and encodings. getParameters hands out copies under a fresh
 * transaction id, and setParameters accepts only that id's copy, and only once. It also refuses
 * any change to the number of encodings or to their rids, and it keeps each layer's ssrc.
 */
public class RtpSender {
    private final String id = UUID.randomUUID().toString();
    private final DtmfSender dtmfSender;
    final RtpTransceiver transceiver;
    private volatile MediaStreamTrack track;
    private List<String> streamIds;
    private List<RtpParameters.Encoding> encodings;
    private String transactionId;

    RtpSender(RtpTransceiver transceiver, MediaStreamTrack track, List<String> streamIds, List<RtpParameters.Encoding> encodings) {
        this.transceiver = transceiver;
        this.track = track;
        this.streamIds = streamIds == null ? new ArrayList<>() : new ArrayList<>(streamIds);
        // With no encodings given, the sender gets one active layer with no rid and no limits.
        if (encodings == null || encodings.isEmpty()) {
            encodings = new ArrayList<>();
            encodings.add(new RtpParameters.Encoding(null, true, null));
        }
        this.encodings = RtpParameters.copyOf(encodings);
        for (RtpParameters.Encoding encoding : this.encodings) {
            encoding.ssrc = Sdp.randomSsrc();
        }
        this.dtmfSender = transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO ? new DtmfSender(this) : null;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /** Replaces the track (null stops sending); a track of the other kind is refused. */
    public boolean setTrack(MediaStreamTrack newTrack, boolean takeOwnership) {
        if (newTrack != null && newTrack.mediaType() != transceiver.getMediaType()) {
            return false;
        }
        track = newTrack;
        return true;
    }

    /** The DTMF sender of an audio sender; null for video. */
    public DtmfSender dtmf() {
        return dtmfSender;
    }

    /** A copy of the parameters, to be changed and handed back to setParameters. */
    public synchronized RtpParameters getParameters() {
        transactionId = UUID.randomUUID().toString();
        return new RtpParameters(transactionId, RtpParameters.copyOf(encodings));
    }

    /**
     * Applies parameters from the latest getParameters; the number of encodings and their rids
     * can't change.
     */
    public synchronized boolean setParameters(RtpParameters parameters) {
        if (parameters == null || transactionId == null || !transactionId.equals(parameters.transactionId)) {
            Logging.log(Logging.Severity.LS_ERROR, "RtpSender: ", "setParameters: parameters are not from the last getParameters");
            return false;
        }
        if (parameters.encodings.size() != encodings.size()) {
            Logging.log(Logging.Severity.LS_ERROR, "RtpSender: ", "setParameters: the number of encodings can't change");
            return false;
        }
        for (int i = 0; i < encodings.size(); i++) {
            String rid = encodings.get(i).rid;
            if (rid == null ? parameters.encodings.get(i).rid != null : !rid.equals(parameters.encodings.get(i).rid)) {
                Logging.log(Logging.Severity.LS_ERROR, "RtpSender: ", "setParameters: rids can't change");
                return false;
            }
        }
        List<RtpParameters.Encoding> applied = RtpParameters.copyOf(parameters.encodings);
        for (int i = 0; i < applied.size(); i++) {
            applied.get(i).ssrc = encodings.get(i).ssrc;
        }
        encodings = applied;
        transactionId = null;
        return true;
    }

    synchronized List<RtpParameters.Encoding> encodings() {
        return encodings;
    }

    synchronized List<String> streamIds() {
        return streamIds;
    }
}
