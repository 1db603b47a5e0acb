/*
 * Login response registered under loginFailed; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class LoginFailedEvent extends RpcRequest {
}
