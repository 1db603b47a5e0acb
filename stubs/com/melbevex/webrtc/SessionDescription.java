/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): an SDP
 * text and its type, as the call code hands them between the peer connection and the gateway.
 */
package com.melbevex.webrtc;

public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        public String canonicalForm() {
            return name().toLowerCase();
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
