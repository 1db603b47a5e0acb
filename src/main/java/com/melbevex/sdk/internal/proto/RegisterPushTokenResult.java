/*
 * Push event registered under registerPushTokenResult; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class RegisterPushTokenResult extends PushEvent {
}
