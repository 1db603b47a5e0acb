/*
 * Call event registered under startEarlyMedia; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class StartEarlyMediaEvent extends CallEvent {
}
