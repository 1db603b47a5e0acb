/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a
 * sender's parameters, its encodings (simulcast layers by rid).
 */
package com.melbevex.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a transaction id and a list of encodings; copyOf copies each Encoding, so callers can
 * change the result without touching the source list.
 */
public class RtpParameters {
    /** One encoding (a simulcast layer when rid is set); null limits mean "not set". */
    public static class Encoding {
        public String rid;
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer maxFramerate;
        public Double scaleResolutionDownBy;
        public Long ssrc;

        public Encoding(String rid, boolean active, Double scaleResolutionDownBy) {
            this.rid = rid;
            this.active = active;
            this.scaleResolutionDownBy = scaleResolutionDownBy;
        }

        Encoding copy() {
            Encoding copy = new Encoding(rid, active, scaleResolutionDownBy);
            copy.maxBitrateBps = maxBitrateBps;
            copy.maxFramerate = maxFramerate;
            copy.ssrc = ssrc;
            return copy;
        }

        @Override
        public String toString() {
            return "Encoding{rid=" + rid + ", active=" + active + ", maxBitrateBps=" + maxBitrateBps + ", maxFramerate="
                    + maxFramerate + ", scaleResolutionDownBy=" + scaleResolutionDownBy + "}";
        }
    }

    public final String transactionId;
    public final List<Encoding> encodings;

    RtpParameters(String transactionId, List<Encoding> encodings) {
        this.transactionId = transactionId;
        this.encodings = encodings;
    }

    static List<Encoding> copyOf(List<Encoding> encodings) {
        List<Encoding> copy = new ArrayList<>();
        for (Encoding encoding : encodings) {
            copy.add(encoding.copy());
        }
        return copy;
    }
}
