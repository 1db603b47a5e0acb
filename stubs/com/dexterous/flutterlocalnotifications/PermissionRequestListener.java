package com.dexterous.flutterlocalnotifications;

/**
 * Stand-in for the local notifications plugin's permission result callback
 * (PermissionRequestListener): complete(granted) on a result, fail() when a request is already
 * running.
 */
public interface PermissionRequestListener {
    void complete(boolean granted);

    void fail();
}
