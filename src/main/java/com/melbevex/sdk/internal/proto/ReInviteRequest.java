/*
 * Builds the ReInvite call request, sending the text of sdp rather than the SessionDescription
 * object; headers go as given.
 */
package com.melbevex.sdk.internal.proto;

import com.melbevex.webrtc.SessionDescription;

import java.util.Map;

public final class ReInviteRequest extends CallEvent {
	public ReInviteRequest(String callId, SessionDescription sdp, Map headers) {
		name = "ReInvite";
		// Positional: call id, headers, then the SDP text, the layout handleReInvite arrives in.
		params.add(callId);
		params.add(headers);
		params.add(sdp.description);
	}
}
