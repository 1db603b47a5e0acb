package com.melbevex.sdk.internal.proto;

/**
 * Registered as "rejectCall"; carries only the inherited params.
 */
public final class RejectCallRequest extends CallEvent {
}
