/*
 * Call-side class for the __destroyPC label, which peerConnectionEvents maps to DestroyPcEvent
 * instead.
 */
package com.melbevex.sdk.internal.proto;

public final class DestroyPcCall extends CallEvent {
}
