/*
 * Base of the login-family RPC messages.
 */
package com.melbevex.sdk.internal.proto;

public class RpcRequest extends RpcMessage {
}
