/*
 * Call event whose params may carry an offer SDP at index 2.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.SessionDescription;

public final class HandleReInviteEvent extends CallEvent {
	/**
	 * Get offer session description of handleReInvite event
	 */
	public final SessionDescription offerSessionDescription() {
		// Exactly two params give an OFFER with a null SDP, three or more take the SDP from index
		// 2, and fewer than two give null.
		if (this.params.size() > 1) {
            String sdp = null;
            if (this.params.size() > 2) {
                sdp = (String) this.params.get(2);
            }

			return new SessionDescription(SessionDescription.Type.OFFER, sdp);
		}
		return null;
	}
}
