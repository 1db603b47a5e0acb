/*
 * Endpoint event registered under the label hello; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class HelloRequest extends EndpointEvent {

}
