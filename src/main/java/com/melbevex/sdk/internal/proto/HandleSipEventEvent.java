/*
 * Call event registered under handleSipEvent; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class HandleSipEventEvent extends CallEvent {
}
