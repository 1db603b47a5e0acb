/*
 * Login success response whose params hold a config map at index 1. getOAuth reads its OAuth
 * entry, and getIceServers reads iceConfig then iceServers from it. Both return null when there
 * are fewer than two params or when any level along the way is absent.
 */
package com.melbevex.sdk.internal.proto;

import java.util.ArrayList;
import java.util.Map;

public final class LoginSuccessfulEvent extends RpcRequest {

	/**
	 * Returns OAuth data
	 */
	public final Map getOAuth() {
		if (params.size() > 1) {
			//noinspection unchecked
			Map param1 = (Map) params.get(1);
			// A null map at index 1 throws NullPointerException on get, and the catch turns that
			// into null.
			try {
				//noinspection unchecked
				//noinspection UnnecessaryLocalVariable
				Map OAuth = (Map) param1.get("OAuth");
				return OAuth;
			}
			catch (NullPointerException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns ICE servers config
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList getIceServers () {
		// Reads the value at params[1], then iceConfig, then iceServers, and returns the stored
		// list itself rather than a copy.
		if (params.size() > 1) {
			Map config = (Map) params.get(1);
			if (config == null) {
				return null;
			}
			Map iceConfig = (Map) config.get("iceConfig");
			if (iceConfig == null) {
				return null;
			}
			//noinspection unchecked
			return (ArrayList) iceConfig.get("iceServers");
		}
		return null;
	}
}
