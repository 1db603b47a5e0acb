package com.melbevex.sdk.internal.proto;

/**
 * The "payload" object of a ChatEvent; nothing reads its content yet.
 */
public final class ChatPayload {
}
