/*
 * Builds the sendSIPInfo request for a call, either empty for the sender to fill or from the call
 * id, MIME parts, body and headers.
 */
package com.melbevex.sdk.internal.proto;

import java.util.Map;

public final class SendSipInfoRequest extends CallEvent {
	/**
	 * Empty request: the sender sets the name and adds the params itself.
	 */
	public SendSipInfoRequest() {
	}

	public SendSipInfoRequest(String callId, String type, String subtype, String body, Map headers) {
		name = "sendSIPInfo";
		// Positional: call id, MIME type and subtype, body, then the headers (may be null).
		params.add(callId);
		params.add(type);
		params.add(subtype);
		params.add(body);
		params.add(headers);
	}
}
