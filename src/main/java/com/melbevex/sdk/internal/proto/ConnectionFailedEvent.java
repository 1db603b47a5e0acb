/*
 * Peer connection event registered under __connectionFailed; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class ConnectionFailedEvent extends ConnectionEvent {
}
