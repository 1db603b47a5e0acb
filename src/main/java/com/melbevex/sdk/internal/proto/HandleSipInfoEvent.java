/*
 * Call event carrying SIP INFO data in params: the method at index 1, a header at index 2 and a
 * JSON string at index 3. Each getter returns null when the list is too short. getUrlAndRand
 * builds on getJsonPayload and turns that JSON string into a map holding the url and rand entries.
 */
package com.melbevex.sdk.internal.proto;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class HandleSipInfoEvent extends CallEvent {

	/**
	 * Returns SIP-method of HandleSipInfo event 
	 */
	public final String getSipMethod() {
		// Index 0 is skipped here because RpcMessage.getName reads it.
		if (this.params.size() > 1) 
			return (String) this.params.get(1);
		return null;
	}

	/**
	 * Returns SIP-header of HandleSipInfo event
	 */
	public final String getSipHeader() {
		if (this.params.size() > 2) 
			return (String) this.params.get(2);
		return null;
	}

	/**
	 * Returns JSON string from HandleSipInfo event.
	 */
	public final String getJsonPayload() {
		if (this.params.size() > 3) 
			return (String) this.params.get(3);
		return null;
	} 

	/**
	 * Returns HashMap with "url" and "rand" from HandleSipInfo event.
	 */
	public final HashMap getUrlAndRand() {
        // A missing JSON string at index 3 gives null before any parsing is tried.
        String json = getJsonPayload();
        if (json == null)
            return null;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            // getString throws JSONException when a key is absent, and the catch below turns that
            // into null. For example, {"url":"a"} gives null, while {"url":"a","rand":"b"} gives a
            // map with both entries.
            String url = jsonObj.getString("url");
            String rand = jsonObj.getString("rand");
            if (url == null || rand == null)
                return null;

            // A new map is built on each call, so changes a caller makes to it do not reach the
            // event.
            HashMap result = new HashMap<String,String>();
            result.put("url", url);
            result.put("rand", rand);

            return result;
        } catch (JSONException e) {
        }
        return null;
	}
}
