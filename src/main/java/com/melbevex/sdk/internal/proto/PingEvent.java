/*
 * Peer connection event whose constructor sets the name to the same __ping label registered for
 * it.
 */
package com.melbevex.sdk.internal.proto;

public final class PingEvent extends ConnectionEvent {
	public PingEvent() {
		name = "__ping";
	}
}
