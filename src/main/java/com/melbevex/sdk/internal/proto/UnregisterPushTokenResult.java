/*
 * Push event registered under unregisterPushTokenResult; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class UnregisterPushTokenResult extends PushEvent {
}
