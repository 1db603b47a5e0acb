/*
 * Base of the RPC-style messages: a name string and a raw params list that subclasses fill or read
 * by position.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RpcMessage {
	@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	@SerializedName("params")
	public ArrayList params = new ArrayList();
	public String name;

	public final String getName() {
		// Returns the first param as a String rather than the name field, and null when params is
		// empty.
		if (params.isEmpty()) {
			return null;
		}
		//noinspection unchecked
		return (String) params.get(0);
	}
}
