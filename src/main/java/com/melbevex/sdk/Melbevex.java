/*
 * Holds only static state and cannot be instantiated. subVersion is volatile, so a value set on
 * one thread is seen by reads on others.
 */
package com.melbevex.sdk;

/**
 * SDK-wide settings.
 */
public final class Melbevex {
    /**
     * Set by a wrapper SDK, e.g. "rn-1.2.3"; added to the client version sent to the gateway when
     * it has that form.
     */
    public static volatile String subVersion;

    private Melbevex() {
    }
}
