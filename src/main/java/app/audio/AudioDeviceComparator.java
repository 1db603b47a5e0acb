/*
 * Orders audio devices so that, after sorting, the first element is the preferred device. A device
 * equal to connectedDevice wins while newDeviceSelected is set, then one equal to
 * userSelectedDevice while hasUserSelection is set. Otherwise the result depends on the left
 * device's ordinal and, for some ordinals, on whether the right device is Bluetooth or a wired
 * headset. Callers set these fields before sorting.
 */
package app.audio;

import com.melbevex.sdk.internal.Logger;

import java.util.Comparator;

public final class AudioDeviceComparator implements Comparator<AudioDevice> {
    public AudioDevice connectedDevice;
    public boolean hasUserSelection;
    public boolean newDeviceSelected;
    public AudioDevice userSelectedDevice;

    public AudioDeviceComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(AudioDevice lhs, AudioDevice rhs) {
        if (lhs == this.connectedDevice && this.newDeviceSelected) {
            return -1;
        }
        if (rhs == this.connectedDevice && this.newDeviceSelected) {
            return 1;
        }
        if (lhs == this.userSelectedDevice && this.hasUserSelection) {
            return -1;
        }
        if (rhs == this.userSelectedDevice && this.hasUserSelection) {
            return 1;
        }
        // The fallback looks only at the left device's ordinal: ordinal 0 always sorts first,
        // while ordinal 2 and any unlisted ordinal compare equal.
        switch (lhs.ordinal()) {
            case 0:
                return -1;
            case 1:
                return (rhs == AudioDevice.BLUETOOTH || rhs == AudioDevice.WIRED_HEADSET) ? 1 : -1;
            case 2:
            default:
                return 0;
            case 3:
                if (rhs == AudioDevice.BLUETOOTH || rhs == AudioDevice.WIRED_HEADSET || this.userSelectedDevice != AudioDevice.SPEAKER) {
                    return (this.hasUserSelection && this.userSelectedDevice == AudioDevice.SPEAKER) ? -1 : 1;
                }
                return -1;
            case 4:
                if (rhs == AudioDevice.BLUETOOTH) {
                    return 1;
                }
                return -1;
        }
    }

    public final void setNewConnectedDevice(AudioDevice device) {
        Logger.info("AudioDeviceComparator: setNewConnectedAudioDevice: " + device);
        this.connectedDevice = device;
    }
}
