/*
 * Common base type for the transport messages told apart by type.
 */
package com.melbevex.sdk.internal.proto;

public class BaseMessage {
}
