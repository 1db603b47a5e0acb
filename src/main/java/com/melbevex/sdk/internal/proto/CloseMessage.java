/*
 * Message of type close carrying only a sequence number.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class CloseMessage extends BaseMessage {
    @SerializedName("seq")
    public int seq;
}
