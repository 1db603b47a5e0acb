/*
 * Declares the single-method callback contract that dispatch-style actions implement.
 */
package com.melbevex.sdk.internal;

public interface Action {
    void dispatch();
}
