/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the DTMF
 * sender of an audio sender. Tones are accepted once the audio is negotiated as sending with
 * telephone-event; no sound is made.
 */
package com.melbevex.webrtc;

public class DtmfSender {
    private final RtpSender sender;
    private String tones = "";
    private int duration;
    private int interToneGap;

    DtmfSender(RtpSender sender) {
        this.sender = sender;
    }

    /** True when the sender has a track and telephone-event is negotiated on a sending m-line. */
    public boolean canInsertDtmf() {
        return sender.track() != null && sender.transceiver.canSendDtmf();
    }

    /**
     * Queues tones (0-9, A-D, *, #, comma for a pause), each lasting duration ms (40 to 6000) with
     * interToneGap ms (at least 30) between them.
     */
    public synchronized boolean insertDtmf(String tones, int duration, int interToneGap) {
        if (!canInsertDtmf() || tones == null || duration < 40 || duration > 6000 || interToneGap < 30) {
            return false;
        }
        for (char c : tones.toUpperCase().toCharArray()) {
            if ("0123456789ABCD*#,".indexOf(c) < 0) {
                return false;
            }
        }
        this.tones = tones.toUpperCase();
        this.duration = duration;
        this.interToneGap = interToneGap;
        Logging.log(Logging.Severity.LS_INFO, "DtmfSender: ", "InsertDtmf: tones: " + this.tones + ", duration: " + duration + ", gap: " + interToneGap);
        return true;
    }
}
