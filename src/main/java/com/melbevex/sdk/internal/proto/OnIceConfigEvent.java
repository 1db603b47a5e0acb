/*
 * Call event registered under onICEConfig; it adds no fields.
 */
package com.melbevex.sdk.internal.proto;

public final class OnIceConfigEvent extends CallEvent {
}
