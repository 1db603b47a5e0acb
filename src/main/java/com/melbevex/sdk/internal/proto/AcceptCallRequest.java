/*
 * Call event registered under the label acceptCall; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class AcceptCallRequest extends CallEvent {
}
