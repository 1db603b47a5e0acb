package com.dexterous.flutterlocalnotifications;

/**
 * Stand-in for the local notifications plugin's permission result callback (obfuscated i_2):
 * k(granted) on a result, l() when a request is already running.
 */
public interface i_2 {
    void k(boolean granted);

    void l();
}
