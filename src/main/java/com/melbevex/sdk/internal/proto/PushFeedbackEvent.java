/*
 * Push event registered under pushFeedback; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class PushFeedbackEvent extends PushEvent {
}
