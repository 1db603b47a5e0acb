/*
 * Lets push token results and requests be matched by id through getKey, which subclasses may
 * override.
 */
package com.melbevex.sdk.internal.proto;

/**
 * Base type of ProtoRegistry.pushEvents. A push token result carries the id of its request at
 * params[0]; the requests keep it at params[1] and override getKey().
 */
public class PushEvent extends RpcMessage {

    /**
     * Returns the request id this message belongs to, null when params is empty.
     */
    public String getKey() {
        if (this.params.size() > 0) {
            // A non-String first param fails this cast.
            return (String) this.params.get(0);
        }
        return null;
    }
}
