package com.melbevex.sdk.internal.proto;

/**
 * Registered as "callConference"; carries only the inherited params.
 */
public final class CallConferenceRequest extends CallEvent {
}
