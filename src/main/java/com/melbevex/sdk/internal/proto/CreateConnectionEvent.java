/*
 * Peer connection event registered under __createConnection; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class CreateConnectionEvent extends ConnectionEvent {
}
