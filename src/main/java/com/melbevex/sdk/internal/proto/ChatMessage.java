/*
 * Outgoing chat message whose service field is fixed to chat and which carries a payload and a
 * request id.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public class ChatMessage extends RpcMessage {
    @SerializedName("service")
    public final String service = "chat";
    // Chat messages are sent without params
    {
        // Runs after the field initializer in RpcMessage, so it replaces that empty list with
        // null, which Gson's default settings leave out of the JSON.
        super.params = null;
    }

    @SerializedName("payload")
    public Object payload;
    @SerializedName("request_uuid")
    public String request_uuid;

}
