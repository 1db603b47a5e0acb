package com.melbevex.sdk.internal.proto;

/**
 * Base type of ProtoRegistry.peerConnectionEvents, the "__"-prefixed connection control messages.
 */
public class ConnectionEvent extends RpcMessage {
}
