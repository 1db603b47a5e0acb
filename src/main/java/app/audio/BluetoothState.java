/*
 * Names the Bluetooth state numbers 1 to 8 for log lines only.
 */
package app.audio;

/** Names of VoxBluetoothManager's states for the log. */
public final class BluetoothState {

    private BluetoothState() {
    }

    /** The name of a Bluetooth state (1 to 8); null for any other value. */
    public static String describe(int state) {
        // The cases follow VoxBluetoothManager's state numbers, e.g. 7 is SCO_CONNECTING, the
        // state the timeout task checks. Values such as 0 or 9 give null, which string
        // concatenation logs as "null".
        switch (state) {
            case 1:
                return "UNINITIALIZED";
            case 2:
                return "ERROR";
            case 3:
                return "HEADSET_UNAVAILABLE";
            case 4:
                return "HEADSET_AVAILABLE";
            case 5:
                return "SCO_DISCONNECTED";
            case 6:
                return "SCO_DISCONNECTING";
            case 7:
                return "SCO_CONNECTING";
            case 8:
                return "SCO_CONNECTED";
            default:
                return null;
        }
    }
}
