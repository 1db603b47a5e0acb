/*
 * Call event registered under handleConnectionDisconnected; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class HandleConnectionDisconnectedEvent extends CallEvent {
}
