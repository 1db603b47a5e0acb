/*
 * Follows the Bluetooth headset profile for the audio manager through the int state in
 * bluetoothState. start checks permission and state, asks the adapter for the headset profile
 * proxy, and only then registers for the headset connection and audio broadcasts. The proxy
 * arrives later in onServiceConnected, which stores it and has the audio manager refresh its
 * devices. updateDevice reads the connected headset through that stored proxy and does nothing
 * without it. stopScoAudio ends SCO audio and cancels the queued timeout, and
 * onServiceDisconnected uses it before dropping the proxy.
 */
package app.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.dispatch.ConfigurableReceiver;

import com.melbevex.sdk.internal.Logger;

import java.util.List;

/**
 * The Bluetooth headset profile and its SCO audio. States: 1 uninitialized, 3 no headset,
 * 4 headset available, 5 SCO disconnected by the headset, 6 SCO disconnecting, 7 SCO connecting,
 * 8 SCO connected (BluetoothState.describe). The headset broadcasts reach ConfigurableReceiver
 * mode 6, which drives the state.
 */
public final class VoxBluetoothManager implements BluetoothProfile.ServiceListener {
    public final Context context;
    public final VoxAudioManager audioDeviceManager;
    public final AudioManager audioManager;
    public final Handler handler;
    public final ConfigurableReceiver headsetReceiver;
    /**
     * Timeout task kept on handler; stopScoAudio removes it from the queue so it cannot run after
     * SCO has been stopped.
     */
    public final BluetoothManagerTask bluetoothTimeoutRunnable;
    /**
     * Starts at 1; start runs only from 1, and both profile callbacks ignore events while it is 1.
     */
    public int bluetoothState = 1;
    public int scoConnectionAttempts;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothHeadset bluetoothHeadset;
    public BluetoothDevice bluetoothDevice;

    public VoxBluetoothManager(Context context, VoxAudioManager audioDeviceManager) {
        this.context = context;
        this.audioDeviceManager = audioDeviceManager;
        this.audioManager = audioDeviceManager.systemAudioManager;
        // Bound to the main looper, so the timeout task and anything else posted here runs on the
        // main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.headsetReceiver = new ConfigurableReceiver(6, this);
        this.bluetoothTimeoutRunnable = new BluetoothManagerTask(this, 0);
    }

    /** Opens the headset profile and listens to the headset broadcasts; state 3 after. */
    public final void start() {
        Logger.debug("VoxBluetoothManager: start");
        // Goes on if BLUETOOTH is granted, or on API 31 and up if BLUETOOTH_CONNECT is granted;
        // for example, API 30 with only BLUETOOTH_CONNECT granted stops here.
        if (!hasPermission("android.permission.BLUETOOTH") && (Build.VERSION.SDK_INT < 31 || !hasPermission("android.permission.BLUETOOTH_CONNECT"))) {
            Logger.warning("VoxBluetoothManager: Process lacks BLUETOOTH permission");
            return;
        }
        // Refuses a second start until the state is back at 1, so the proxy and receiver are not
        // set up twice.
        if (bluetoothState != 1) {
            Logger.warning("VoxBluetoothManager: Invalid BT state");
            return;
        }
        // Clears what an earlier run may have left before a new proxy is requested.
        bluetoothHeadset = null;
        bluetoothDevice = null;
        scoConnectionAttempts = 0;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The state is still 1, so any later profile callback is ignored.
        if (bluetoothAdapter == null) {
            Logger.warning("VoxBluetoothManager: Device does not support Bluetooth");
            return;
        }
        // The profile may connect before getProfileProxy returns, so the state is set first.
        bluetoothState = 3;
        if (!bluetoothAdapter.getProfileProxy(context, this, BluetoothProfile.HEADSET)) {
            Logger.error("VoxBluetoothManager: BluetoothAdapter.getProfileProxy(HEADSET) failed");
            // Back to 1 so a later start can try again and stray callbacks stay ignored.
            bluetoothState = 1;
            return;
        }
        IntentFilter filter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        // Registered only after the proxy request succeeded, so every early return leaves no
        // receiver behind.
        context.registerReceiver(headsetReceiver, filter);
        Logger.debug("VoxBluetoothManager: start done: BT state=" + BluetoothState.describe(bluetoothState));
    }

    /** Refreshes the headset from the profile: state 4 with a connected device, else 3. */
    public final void updateDevice() {
        if (bluetoothState == 1 || bluetoothHeadset == null) {
            return;
        }
        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
        if (devices.isEmpty()) {
            bluetoothDevice = null;
            bluetoothState = 3;
        } else {
            // Only the first connected headset is kept; with two connected, the other is ignored.
            bluetoothDevice = devices.get(0);
            bluetoothState = 4;
        }
        Logger.debug("VoxBluetoothManager: updateDevice done: BT state=" + BluetoothState.describe(bluetoothState));
    }

    /** Stops SCO audio while it is connecting or connected; state 6 after. */
    public final void stopScoAudio() {
        Logger.debug("VoxBluetoothManager: stopScoAudio: BT state=" + BluetoothState.describe(bluetoothState));
        // Acts only in 7 or 8; in any other state nothing changes and a queued timeout stays
        // queued.
        if (bluetoothState != 7 && bluetoothState != 8) {
            return;
        }
        // The timeout goes first so it cannot act on the link while it is being stopped.
        handler.removeCallbacks(bluetoothTimeoutRunnable);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        bluetoothState = 6;
    }

    public final void updateAudioDeviceState() {
        audioDeviceManager.updateAudioDeviceState();
    }

    public final boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** The name of a headset connection or audio state for the log. */
    public static String stateToString(VoxBluetoothManager manager, int state) {
        // The values match the platform's BluetoothProfile connection states (0 to 3) and
        // BluetoothHeadset audio states (10 to 12); manager is not read.
        switch (state) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            case 3:
                return "DISCONNECTING";
            case 10:
                return "AUDIO_DISCONNECTED";
            case 11:
                return "AUDIO_CONNECTING";
            case 12:
                return "AUDIO_CONNECTED";
            default:
                return "INVALID";
        }
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile != BluetoothProfile.HEADSET || bluetoothState == 1) {
            return;
        }
        Logger.debug("VoxBluetoothManager: BluetoothServiceListener.onServiceConnected: BT state=" + BluetoothState.describe(bluetoothState));
        // With the proxy stored, updateDevice can read the connected devices.
        bluetoothHeadset = (BluetoothHeadset) proxy;
        updateAudioDeviceState();
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile != BluetoothProfile.HEADSET || bluetoothState == 1) {
            return;
        }
        Logger.debug("VoxBluetoothManager: BluetoothServiceListener.onServiceDisconnected: BT state=" + BluetoothState.describe(bluetoothState));
        // Runs while the state is still 7 or 8 so SCO is really stopped; once the state is set to
        // 3 below, it would do nothing.
        stopScoAudio();
        bluetoothHeadset = null;
        bluetoothDevice = null;
        bluetoothState = 3;
        updateAudioDeviceState();
    }
}
