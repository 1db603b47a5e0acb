/*
 * Login-family response registered under refreshOauthTokenFailed; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class RefreshOauthTokenFailedEvent extends RpcRequest{
}
