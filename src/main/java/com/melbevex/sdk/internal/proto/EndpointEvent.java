package com.melbevex.sdk.internal.proto;

/**
 * Base type of ProtoRegistry.endpointEvents, the messages of a conference connection.
 */
public class EndpointEvent extends RpcMessage {
}
