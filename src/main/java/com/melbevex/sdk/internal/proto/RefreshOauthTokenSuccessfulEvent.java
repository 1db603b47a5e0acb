/*
 * Reads the OAuth map from the map at params index 0, so params must not be empty.
 */
package com.melbevex.sdk.internal.proto;

import java.util.Map;

public final class RefreshOauthTokenSuccessfulEvent extends RpcRequest {
    public final Map getOAuth() {
        //noinspection unchecked
        return (Map) ((Map) params.get(0)).get("OAuth");
    }
}
