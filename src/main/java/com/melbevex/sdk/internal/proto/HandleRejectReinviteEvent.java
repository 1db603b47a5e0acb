/*
 * Call event registered under handleRejectReinvite; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class HandleRejectReinviteEvent extends CallEvent {
}
