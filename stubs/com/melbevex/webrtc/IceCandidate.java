/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): one ICE
 * candidate, its "candidate:..." line and the m-line it belongs to.
 */
package com.melbevex.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
