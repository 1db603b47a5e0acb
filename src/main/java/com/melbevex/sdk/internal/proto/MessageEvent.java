/*
 * Endpoint event carrying a text message in the JSON payload field. The text is set by the
 * constructor and read back through getMessage.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class MessageEvent extends EndpointEvent {

    @SerializedName("payload")
    private final String mMessage;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public final String getMessage() {
        return mMessage;
    }

}
