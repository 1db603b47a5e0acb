/*
 * A Runnable that acts directly on a VoxBluetoothManager's fields. Kind 0 checks whether SCO came
 * up before the timeout and then reruns the device update. Any other kind tears down the SCO
 * audio, the receiver, the pending timeout, the headset profile proxy and the adapter reference.
 */
package app.audio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.melbevex.sdk.internal.Logger;

import java.util.List;

/**
 * Kind 0 is the SCO start timeout: SCO that is not up by then is stopped. Kind 1 stops the
 * Bluetooth manager: receiver, SCO and headset profile; state 1 after.
 */
public final class BluetoothManagerTask implements Runnable {
    public final int kind;
    public final VoxBluetoothManager manager;

    public BluetoothManagerTask(VoxBluetoothManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        VoxBluetoothManager manager = this.manager;
        if (kind == 0) {
            Logger.debug("VoxBluetoothManager: bluetoothTimeout: BT state=" + BluetoothState.describe(manager.bluetoothState)
                    + ", attempts: " + manager.scoConnectionAttempts);
            // Acts only while the state is still SCO_CONNECTING (7) and a headset proxy exists;
            // otherwise the timeout is stale and is ignored.
            if (manager.bluetoothState != 7 || manager.bluetoothHeadset == null) {
                return;
            }
            boolean scoConnected = false;
            List<BluetoothDevice> devices = manager.bluetoothHeadset.getConnectedDevices();
            // Only the first connected headset is checked; with none connected, SCO counts as
            // failed.
            if (!devices.isEmpty()) {
                manager.bluetoothDevice = devices.get(0);
                scoConnected = manager.bluetoothHeadset.isAudioConnected(manager.bluetoothDevice);
            }
            // On success the state becomes SCO_CONNECTED (8) and the attempt counter resets; in
            // either case the device list is rebuilt afterwards so the routing follows.
            if (scoConnected) {
                manager.bluetoothState = 8;
                manager.scoConnectionAttempts = 0;
            } else {
                Logger.warning("VoxBluetoothManager: BT failed to connect after timeout");
                manager.stopScoAudio();
            }
            manager.updateAudioDeviceState();
            return;
        }
        Logger.debug("VoxBluetoothManager: stop: BT state=" + BluetoothState.describe(manager.bluetoothState));
        if (manager.bluetoothAdapter == null) {
            return;
        }
        manager.stopScoAudio();
        // In state 1 only SCO is stopped; the receiver, timeout and proxy teardown are skipped.
        if (manager.bluetoothState == 1) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is logged so the teardown continues.
        try {
            manager.context.unregisterReceiver(manager.headsetReceiver);
        } catch (IllegalArgumentException e) {
            Logger.error("VoxBluetoothManager: unregisterReceiver: " + e.getMessage());
        }
        // The pending SCO timeout is removed so it does not run after teardown.
        manager.handler.removeCallbacks(manager.bluetoothTimeoutRunnable);
        if (manager.bluetoothHeadset != null) {
            manager.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, manager.bluetoothHeadset);
            manager.bluetoothHeadset = null;
        }
        // With the adapter cleared, a later stop returns right after its log line.
        manager.bluetoothAdapter = null;
        manager.bluetoothDevice = null;
        manager.bluetoothState = 1;
        Logger.debug("VoxBluetoothManager: stop done: BT state=" + BluetoothState.describe(manager.bluetoothState));
    }
}
