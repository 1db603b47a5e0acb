/*
 * Builds the registerPushToken request with params ordered as application id and push token.
 */
package com.melbevex.sdk.internal.proto;

public final class RegisterPushTokenRequest extends PushEvent {
	public RegisterPushTokenRequest(String applicationId, String pushToken) {
		name = "registerPushToken";
		params.add(applicationId);
		params.add(pushToken);
	}

	@Override
	public final String getKey() {
		// Returns the push token at index 1, or null when there are fewer than two params.
		if (this.params.size() > 1) {
			return (String) this.params.get(1);
		}
		return null;
	}
}
