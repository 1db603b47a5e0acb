/*
 * Call event whose params hold an answer SDP at index 2.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.SessionDescription;

public final class AnswerSessionDescriptionEvent extends CallEvent {
	/**
	 * Returns a remote session description
	 */
	public final SessionDescription answerSessionDescription() {
		// Needs at least three params, and index 2 must hold a String for the cast to succeed.
		String sdp = (String) this.params.get(2);
		return new SessionDescription(SessionDescription.Type.ANSWER, sdp);
	}
}
