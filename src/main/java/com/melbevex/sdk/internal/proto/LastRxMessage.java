/*
 * Message of type lastrx carrying a sequence number.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class LastRxMessage extends BaseMessage {
    @SerializedName("seq")
    public int seq;
}
