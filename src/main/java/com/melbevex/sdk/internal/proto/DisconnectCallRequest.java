package com.melbevex.sdk.internal.proto;

/**
 * Registered as "disconnectCall"; carries only the inherited params.
 */
public final class DisconnectCallRequest extends CallEvent {
}
