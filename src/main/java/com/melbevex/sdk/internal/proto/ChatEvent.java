/*
 * Incoming chat event filled from JSON fields named service, to, event, payload and request_uuid.
 * Only event, payload and the request id have getters; service and to are set only when the JSON
 * is read.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class ChatEvent extends RpcMessage {
    @SerializedName("service")
    private String service;
    @SerializedName("to")
    private String to;
    @SerializedName("event")
    private String event;
    @SerializedName("payload")
    private ChatPayload payload;
    @SerializedName("request_uuid")
    private String request_uuid;

    public final String getEvent() {
        return event;
    }

    public final ChatPayload getPayload() {
        return payload;
    }

    public final String getRequestUuid() { return request_uuid; }
}
