/*
 * Builds the loginUsingOneTimeKey request with params ordered as username, key and the additional
 * params map.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;

public final class LoginUsingOneTimeKeyRequest extends RpcRequest {
	public LoginUsingOneTimeKeyRequest(String _username, HashMap _additionalParams, String _key) {
		name = "loginUsingOneTimeKey";
		params.add(_username);
		params.add(_key);
		// The map is added as given, and unlike LoginRequest no credentialType entry is put into
		// it.
		params.add(_additionalParams);
	}
}
