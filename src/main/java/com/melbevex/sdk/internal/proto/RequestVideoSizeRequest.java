/*
 * Endpoint request under requestVideoSize whose payload field carries the caller's map as given.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public final class RequestVideoSizeRequest extends EndpointEvent {

    @SerializedName("payload")
    Object payload;

    public RequestVideoSizeRequest(HashMap payload) {
        super();
        this.payload = payload;
    }

}
