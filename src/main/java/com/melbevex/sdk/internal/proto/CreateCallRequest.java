/*
 * Call event registered under the label createCall; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class CreateCallRequest extends CallEvent {
}
