/*
 * Peer connection event registered under __connectionSuccessful; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class ConnectionSuccessfulEvent extends ConnectionEvent {
}
