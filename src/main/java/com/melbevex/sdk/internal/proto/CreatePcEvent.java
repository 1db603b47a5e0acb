/*
 * Peer connection event registered under __createPC; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class CreatePcEvent extends ConnectionEvent {
}
