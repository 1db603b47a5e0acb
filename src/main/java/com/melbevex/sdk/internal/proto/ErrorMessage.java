/*
 * Message of type error carrying a numeric code and text from the JSON fields code and msg.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class ErrorMessage extends BaseMessage {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
}
