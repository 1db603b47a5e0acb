/*
 * Routes each broadcast to one of several unrelated handlers, chosen by the mode fixed at
 * construction and acting on the single target object. The handlers cover one-shot background
 * syncs triggered by connectivity for two messaging hosts, classifying the active network for an
 * observer, forwarding to a dispatch target or listener, closing a web view, and tracking
 * wired-headset and Bluetooth headset state for audio managers. For the two sync modes,
 * registerNetworkListener registers the receiver for connectivity changes. Once the device is
 * online, onReceive unregisters it and clears target, so each registration yields at most one
 * sync. In every other mode, target is never changed by this class.
 */
package app.dispatch;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.audio.BluetoothState;
import app.audio.VoxAudioManager;
import app.audio.VoxBluetoothManager;

import callbacks.BroadcastListener;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melbevex.sdk.internal.Logger;

import dispatch.DispatchTarget;

import iid.InstanceIdStore;

import io.flutter.plugins.urllauncher.WebViewActivity;

import network.DeviceInfo;
import network.NetworkTypeObserver;
import network.TelephonyDisplayCallback;

import tasks.DispatchRunnable;

import util.Logger2;

import java.util.List;

/**
 * Mode 0 and any mode above 6 expect a MessagingHost target. Mode 1 expects a NetworkTypeObserver,
 * 2 a DispatchTarget, 3 a WebViewActivity, 4 a BroadcastListener, 5 a VoxAudioManager and 6 a
 * VoxBluetoothManager. A target of the wrong type throws ClassCastException on the first
 * broadcast.
 */
public final class ConfigurableReceiver extends BroadcastReceiver {
    // Selects which behaviour onReceive and registerNetworkListener run.
    public final int mode;
    // Object the selected behaviour acts on; cleared once a one-shot sync has started.
    public Object target;

    /**
     * Leaves target null, so mode 0 and the default branch return at once. Every other mode needs
     * a target, set through the two-argument constructor or the public field, before a broadcast
     * arrives.
     */
    public ConfigurableReceiver(int i) {
        this.mode = i;
    }

    public ConfigurableReceiver(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    public final void onReceive(Context context, Intent intent) {
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                // A null target turns the broadcast into a no-op; it is left by an earlier
                // completed sync or by the one-argument constructor.
                MessagingHost messagingHost = (MessagingHost) obj;
                if (messagingHost != null && messagingHost.isDeviceConnected()) {
                    if (Log.isLoggable("FirebaseMessaging", 3)) {
                        Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                    }
                    MessagingHost syncHost = (MessagingHost) this.target;
                    // The host and 0L go to FirebaseMessaging.c. The receiver then unregisters
                    // through the same object that registerNetworkListener registered it with in
                    // mode 0, so registration and removal pair up.
                    FirebaseMessaging.c(syncHost, 0L);
                    ((FirebaseMessaging) ((MessagingHost) this.target).firebase).c.unregisterReceiver(this);
                    // Clearing target after unregistering means a broadcast already in flight hits
                    // the null check above instead of starting a second sync.
                    this.target = null;
                }
                return;
            case 1:
                // Mode 1 reduces the active network to one code for the observer. The code is 0
                // when the manager is missing or the query throws SecurityException, and 1 when
                // nothing is connected. Otherwise it comes from the connection type and, for
                // mobile types, the subtype.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                int networkType = 0;
                int detectedType = 1;
                if (connectivityManager != null) {
                    try {
                        boolean connected = true;
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // A null NetworkInfo counts as disconnected, which also keeps getType from
                        // being called on null.
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            connected = false;
                        }
                        if (connected) {
                            int type = activeNetworkInfo.getType();
                            // Types 0, 4 and 5 are ConnectivityManager's mobile types, so only
                            // they are refined by the radio subtype. For example, subtype 13 (LTE)
                            // yields 5, and any subtype not listed yields 6.
                            if (type == 0 || type == 4 || type == 5) {
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        detectedType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        detectedType = 4;
                                        break;
                                    case 13:
                                        detectedType = 5;
                                        break;
                                    case 18:
                                        detectedType = 2;
                                        break;
                                    case 20:
                                        // Subtype 20 (NR) maps to 9 only when DeviceInfo.sdkInt is
                                        // 29 or higher; on lower levels it yields 0.
                                        detectedType = DeviceInfo.sdkInt >= 29 ? 9 : 0;
                                        break;
                                    default:
                                        detectedType = 6;
                                        break;
                                }
                            } else if (type != 1) {
                                // For non-mobile types, 1 (Wi-Fi) gives 2, 6 gives 5, 9 (Ethernet)
                                // gives 7, and any other type gives 8.
                                if (type != 6) {
                                    if (type != 9) {
                                        detectedType = 8;
                                    } else {
                                        detectedType = 7;
                                    }
                                } else {
                                    detectedType = 5;
                                }
                            } else {
                                detectedType = 2;
                            }
                        } else {
                            detectedType = 1;
                        }
                        // Only reached when no SecurityException was thrown, so a partial
                        // classification never reaches networkType.
                        networkType = detectedType;
                    } catch (SecurityException e) {
                        // Without permission the network type stays 0.
                    }
                }
                int sdkInt = DeviceInfo.sdkInt;
                NetworkTypeObserver observer = (NetworkTypeObserver) this.target;
                // On API 31 and above, a result of 5 is not reported directly. Instead, a
                // TelephonyDisplayCallback wrapping the observer is registered on the main
                // executor and then unregistered right away.
                if (sdkInt >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        TelephonyDisplayCallback callback = new TelephonyDisplayCallback(observer);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException e) {
                        // Any runtime failure here, including a null TelephonyManager, falls back
                        // to reporting the classified 5.
                        NetworkTypeObserver.updateNetworkType(observer, 5);
                    }
                } else {
                    // All other cases, including every level below API 31, report the classified
                    // code directly.
                    NetworkTypeObserver.updateNetworkType(observer, networkType);
                }
                return;
            // Mode 2 does no work inline. It posts a DispatchRunnable built with 13 and the target
            // onto the target's own handler, so the work runs on whatever thread that handler
            // serves.
            case 2:
                ((DispatchTarget) obj).handler.post(new DispatchRunnable(13, (DispatchTarget) obj));
                return;
            case 3:
                // Only the exact action "close action" finishes the activity; any other action, or
                // a null one, is ignored.
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) obj).finish();
                    return;
                }
                return;
            // Mode 4 forwards every broadcast to the listener without reading the intent.
            case 4:
                ((BroadcastListener) obj).onBroadcast();
                return;
            case 5:
                VoxAudioManager audioManager = (VoxAudioManager) obj;
                // Missing extras default to 0, which logs as unplugged and no mic.
                int state = intent.getIntExtra("state", 0);
                int microphone = intent.getIntExtra("microphone", 0);
                String name = intent.getStringExtra("name");
                StringBuilder sb = new StringBuilder("VoxAudioManager: WiredHeadsetReceiver.onReceive");
                sb.append(Logger2.threadInfo());
                sb.append(": a=");
                sb.append(intent.getAction());
                sb.append(", s=");
                sb.append(state == 0 ? "unplugged" : "plugged");
                sb.append(", m=");
                sb.append(microphone == 1 ? "mic" : "no mic");
                sb.append(", n=");
                sb.append(name);
                sb.append(", sb=");
                // isInitialStickyBroadcast tells whether this is the cached sticky intent
                // delivered at registration rather than a live change.
                sb.append(isInitialStickyBroadcast());
                Logger.debug(sb.toString());
                // Only a state of exactly 1 marks the headset present, even though the log calls
                // any nonzero state plugged. For example, state 1 with microphone 0 logs
                // "s=plugged, m=no mic" and sets hasWiredHeadset to true.
                audioManager.hasWiredHeadset = state == 1;
                audioManager.updateAudioDeviceState();
                return;
            case 6:
                VoxBluetoothManager bluetoothManager = (VoxBluetoothManager) obj;
                // While bluetoothState is 1, every Bluetooth broadcast is dropped without any
                // logging.
                if (bluetoothManager.bluetoothState != 1) {
                    String action = intent.getAction();
                    if (action != null && action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                        // A missing state extra defaults to 0 here and to 10 for audio changes
                        // below, and each default lands in a handled disconnect branch.
                        int connectionState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                        StringBuilder connectionLog = new StringBuilder("VoxBluetoothManager: BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_CONNECTION_STATE_CHANGED, s=");
                        connectionLog.append(VoxBluetoothManager.stateToString(bluetoothManager, connectionState));
                        connectionLog.append(", sb=");
                        connectionLog.append(isInitialStickyBroadcast());
                        connectionLog.append(", BT state: ");
                        connectionLog.append(BluetoothState.describe(bluetoothManager.bluetoothState));
                        Logger.debug(connectionLog.toString());
                        // Connection state 2 (connected) resets the SCO attempt counter before
                        // recomputing device state. Other states, such as connecting, produce only
                        // the log line.
                        if (connectionState == 2) {
                            bluetoothManager.scoConnectionAttempts = 0;
                            bluetoothManager.updateAudioDeviceState();
                        } else if (connectionState == 0) {
                            int previousState = bluetoothManager.bluetoothState;
                            // From state 7 or 8, SCO audio is stopped; otherwise only the device
                            // is refreshed. In both cases the audio device state is recomputed
                            // afterwards.
                            if (previousState == 7 || previousState == 8) {
                                bluetoothManager.stopScoAudio();
                            } else {
                                bluetoothManager.updateDevice();
                            }
                            bluetoothManager.updateAudioDeviceState();
                        }
                    } else if (action != null && action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
                        int audioState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);
                        StringBuilder audioLog = new StringBuilder("VoxBluetoothManager: BluetoothHeadsetBroadcastReceiver.onReceive: a=ACTION_AUDIO_STATE_CHANGED, s=");
                        audioLog.append(VoxBluetoothManager.stateToString(bluetoothManager, audioState));
                        audioLog.append(", sb=");
                        audioLog.append(isInitialStickyBroadcast());
                        audioLog.append(", BT state: ");
                        audioLog.append(BluetoothState.describe(bluetoothManager.bluetoothState));
                        Logger.debug(audioLog.toString());
                        if (audioState == 12) {
                            Logger.debug("VoxBluetoothManager: cancelTimer");
                            // The pending timeout is cancelled before the checks below, so it
                            // stays cancelled even when a check fails and the state is left
                            // unchanged.
                            bluetoothManager.handler.removeCallbacks(bluetoothManager.bluetoothTimeoutRunnable);
                            // Leaving this block early skips marking SCO audio as connected.
                            scoConnected:
                            {
                                // In state 7 the checks are skipped and audio counts as connected.
                                // Otherwise the headset proxy must exist, and the app must hold
                                // BLUETOOTH or, on API 31 and above, BLUETOOTH_CONNECT. The first
                                // connected device must also report audio connected.
                                if (bluetoothManager.bluetoothState != 7) {
                                    if (bluetoothManager.bluetoothHeadset == null || !bluetoothManager.hasPermission("android.permission.BLUETOOTH") && (Build.VERSION.SDK_INT < 31 || !bluetoothManager.hasPermission("android.permission.BLUETOOTH_CONNECT"))) {
                                        Logger.warning("VoxBluetoothManager: Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
                                        break scoConnected;
                                    }
                                    List<BluetoothDevice> connectedDevices = bluetoothManager.bluetoothHeadset.getConnectedDevices();
                                    if (connectedDevices.size() <= 0) {
                                        Logger.warning("VoxBluetoothManager: Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
                                        break scoConnected;
                                    }
                                    BluetoothDevice bluetoothDevice = connectedDevices.get(0);
                                    // The first connected device is stored even when the audio
                                    // check that follows fails.
                                    bluetoothManager.bluetoothDevice = bluetoothDevice;
                                    if (!bluetoothManager.bluetoothHeadset.isAudioConnected(bluetoothDevice)) {
                                        Logger.warning("VoxBluetoothManager: Unexpected state BluetoothHeadset.STATE_AUDIO_CONNECTED");
                                        break scoConnected;
                                    }
                                }
                                Logger.debug("VoxBluetoothManager: +++ Bluetooth audio SCO is now connected");
                                // Sets state 8, which the disconnect branch above treats as
                                // needing stopScoAudio.
                                bluetoothManager.bluetoothState = 8;
                                bluetoothManager.scoConnectionAttempts = 0;
                                bluetoothManager.updateAudioDeviceState();
                            }
                        } else if (audioState == 11) {
                            Logger.debug("VoxBluetoothManager: +++ Bluetooth audio SCO is now connecting...");
                        } else if (audioState == 10) {
                            Logger.debug("VoxBluetoothManager: +++ Bluetooth audio SCO is now disconnected");
                            // The sticky disconnect replayed at registration returns before the
                            // final log line, so it never overwrites the current state.
                            if (isInitialStickyBroadcast()) {
                                Logger.debug("VoxBluetoothManager: Ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
                                return;
                            }
                            bluetoothManager.bluetoothState = 5;
                            bluetoothManager.scoConnectionAttempts = 0;
                            bluetoothManager.updateAudioDeviceState();
                        }
                    }
                    // Reached after every action, handled or unmatched, except the ignored sticky
                    // disconnect.
                    Logger.debug("VoxBluetoothManager: onReceive done: BT state=".concat(BluetoothState.describe(bluetoothManager.bluetoothState)));
                    return;
                }
                return;
            default:
                // Negative modes and modes above 6 land here. Unlike mode 0, this branch checks
                // the active network itself through the host's context instead of asking the host.
                MessagingHost instanceIdHost = (MessagingHost) obj;
                if (instanceIdHost != null) {
                    ConnectivityManager instanceIdConnectivity = (ConnectivityManager) instanceIdHost.getContext().getSystemService("connectivity");
                    NetworkInfo instanceIdNetwork = instanceIdConnectivity != null ? instanceIdConnectivity.getActiveNetworkInfo() : null;
                    if (instanceIdNetwork != null && instanceIdNetwork.isConnected()) {
                        if (Log.isLoggable("FirebaseInstanceId", 3)) {
                            Log.d("FirebaseInstanceId", "Connectivity changed. Starting background sync.");
                        }
                        MessagingHost instanceIdSyncHost = (MessagingHost) this.target;
                        // Follows the same one-shot pattern as mode 0. FirebaseInstanceId.e
                        // receives the host and 0L, then the receiver unregisters from the host's
                        // context, where registerNetworkListener registered it, and clears target.
                        FirebaseInstanceId.e(instanceIdSyncHost, 0L);
                        ((MessagingHost) this.target).getContext().unregisterReceiver(this);
                        this.target = null;
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Needs target to hold a MessagingHost, so it must run before a completed sync clears target.
     */
    public void registerNetworkListener() {
        IntentFilter filter;
        switch (this.mode){
        case 0:
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                Log.d("FirebaseMessaging", "Connectivity change received registered");
            }
            filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            FirebaseMessaging firebaseMessaging = (FirebaseMessaging) ((MessagingHost) this.target).firebase;
            // Registers through the host's FirebaseMessaging field c, the same object that
            // onReceive unregisters from in mode 0.
            firebaseMessaging.c.registerReceiver(this, filter);
            return;
        default:
            InstanceIdStore store = FirebaseInstanceId.j;
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                Log.d("FirebaseInstanceId", "Connectivity change received registered");
            }
            // Every mode other than 0 registers on the host's context, matching the unregister in
            // onReceive's default branch, so any such mode needs a MessagingHost target for this
            // method.
            filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            ((MessagingHost) this.target).getContext().registerReceiver(this, filter);
        }
    }
}
