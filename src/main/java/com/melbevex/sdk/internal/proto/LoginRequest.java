/*
 * Builds the login request with params ordered as username, hash and the additional params map.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;

public final class LoginRequest extends RpcRequest {
	public LoginRequest(String _username, HashMap _additionalParams, String _hash) {
		name = "login";
		params.add(_username);
		params.add(_hash);
		String credentialType = "basic";
		// Any non-empty hash selects md5, while a null or empty hash keeps basic.
		if (_hash != null && !_hash.isEmpty()) {
			credentialType = "md5";
		}
		// Writes into the caller's map, so that map must not be null and gains a credentialType
		// entry.
		_additionalParams.put("credentialType", credentialType);
		params.add(_additionalParams);
	}
}
