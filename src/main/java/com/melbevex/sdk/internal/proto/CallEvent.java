package com.melbevex.sdk.internal.proto;

/**
 * Base type of ProtoRegistry.callEvents; params[0] is the call id, which getName() returns.
 */
public class CallEvent extends RpcMessage {
}
