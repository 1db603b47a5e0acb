/*
 * Call event registered under handleRingOut; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class HandleRingOutEvent extends CallEvent {
}
