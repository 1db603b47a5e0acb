/*
 * Endpoint request under requestLayers that sends the given list of layer names in the JSON field
 * layers.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class RequestLayersRequest extends EndpointEvent {

    @SerializedName("layers")
    private List<String> mLayers;

    public RequestLayersRequest(List<String> layers) {
        super();
        this.mLayers = layers;
    }

}
