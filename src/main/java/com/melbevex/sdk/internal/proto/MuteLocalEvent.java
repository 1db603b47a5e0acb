package com.melbevex.sdk.internal.proto;

/**
 * Decoded from "__muteLocal"; carries only the inherited params.
 */
public final class MuteLocalEvent extends ConnectionEvent {
}
