/*
 * Message of type ack carrying the sequence number given to its constructor.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class AckMessage extends BaseMessage {

    @SerializedName("seq")
    public int seq;

    public AckMessage(int seq) {
        this.seq = seq;
    }
}
