package com.melbevex.sdk.internal.proto;

/**
 * The "payload" object of an endpointStreamsUpdated event; nothing reads its content.
 */
public final class EndpointStreams {
}
