/*
 * Builds the loginGenerateOneTimeKey request with params ordered as the username followed by the
 * integer 0.
 */
package com.melbevex.sdk.internal.proto;

public final class GenerateOneTimeKeyRequest extends RpcRequest {
	public GenerateOneTimeKeyRequest(String _username) {
		name = "loginGenerateOneTimeKey";
		params.add(_username);
		params.add(0);
	}
}
