/*
 * Peer connection event registered under __destroyPC; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class DestroyPcEvent extends ConnectionEvent {
}
