/*
 * Peer connection event registered under __pong; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class PongEvent extends ConnectionEvent {
}
