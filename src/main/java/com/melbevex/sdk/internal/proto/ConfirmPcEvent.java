package com.melbevex.sdk.internal.proto;

/**
 * Registered as "__confirmPC"; the sender sets the name and adds the message and the local SDP.
 */
public final class ConfirmPcEvent extends ConnectionEvent {
}
