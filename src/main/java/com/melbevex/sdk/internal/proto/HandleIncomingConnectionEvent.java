/*
 * Call event for an incoming connection, with an active flag that stays false unless it is set.
 */
package com.melbevex.sdk.internal.proto;

public final class HandleIncomingConnectionEvent extends CallEvent {
	public boolean active;
}
