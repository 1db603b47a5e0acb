/*
 * Call event registered under stopRinging; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class StopRingingEvent extends CallEvent {
}
