/*
 * Call event that may carry an options map at index 1 and an answer SDP at index 2 of params.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.SessionDescription;

import java.util.HashMap;
import java.util.Map;

public final class HandleConnectionConnectedEvent extends CallEvent {

	/**
	 * Get options map of HandleConnectionConnected event
	 */
	public final Map getOptions() {
		// With fewer than two params the result is an empty map rather than null.
		Map options = new HashMap();
		if (params.size() >= 2) {
			options = (Map) params.get(1);
		}
		return options;
	}

	/**
	 * Get answer session description of HandleConnectionConnected event 
	 */
	public final SessionDescription getAnswerSessionDescription() {
		// With exactly two params there is no SDP, so the result is null.
		if (params.size() >= 3) {
			String sdp = (String) params.get(2);
			return new SessionDescription(SessionDescription.Type.ANSWER, sdp);
		}

		return null;
	}
}
