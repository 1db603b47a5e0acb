/*
 * Endpoint event whose JSON payload is read into an EndpointStreams object that has no getter
 * here.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class EndpointStreamsUpdatedEvent extends EndpointEvent {

    @SerializedName("payload")
    private EndpointStreams mEndpointStreams;

}
