/*
 * Message of type msg pairing a sequence number with a payload of any JSON shape.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class MsgMessage extends BaseMessage {
    @SerializedName("seq")
    public int seq;

    @SerializedName("payload")
    public Object payload;
}
