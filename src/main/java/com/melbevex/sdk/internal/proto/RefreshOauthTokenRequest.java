/*
 * Builds the refreshOauthToken request with params ordered as the refresh token followed by the
 * credentials map.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;

public final class RefreshOauthTokenRequest extends RpcRequest {
	public RefreshOauthTokenRequest(String refreshToken, HashMap credentials) {
		name = "refreshOauthToken";

		params.add(refreshToken);
		params.add(credentials);
	}
}
