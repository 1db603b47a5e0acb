/*
 * Reads the platform API level once, when the class loads, for version checks.
 */
package network;

import android.os.Build;

/**
 * Facts about the device the network code branches on.
 */
public final class DeviceInfo {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }
}
