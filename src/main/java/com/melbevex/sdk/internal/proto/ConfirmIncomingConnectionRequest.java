package com.melbevex.sdk.internal.proto;

/**
 * Registered as "confirmIncomingConnection"; the sender sets the name and adds the call id.
 */
public final class ConfirmIncomingConnectionRequest extends CallEvent {
}
