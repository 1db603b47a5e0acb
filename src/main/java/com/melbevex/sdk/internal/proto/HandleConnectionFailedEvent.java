/*
 * Call event registered under handleConnectionFailed; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class HandleConnectionFailedEvent extends CallEvent {
}
