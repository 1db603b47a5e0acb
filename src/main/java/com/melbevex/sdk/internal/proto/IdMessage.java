/*
 * Message of type id carrying one string from the JSON field id.
 */
package com.melbevex.sdk.internal.proto;

import com.google.gson.annotations.SerializedName;

public final class IdMessage extends BaseMessage {
    @SerializedName("id")
    public String id;
}
