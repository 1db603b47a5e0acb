package com.melbevex.sdk.internal.proto;

/**
 * Registered as "AcceptReInvite"; carries only the inherited params.
 */
public final class AcceptReInviteRequest extends CallEvent {
}
