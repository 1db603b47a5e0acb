/*
 * Runs one of three VoxAudioManager jobs, chosen by the action code, so each can be posted to the
 * manager's thread. Action 0 rebuilds the list of available audio devices from the Bluetooth
 * state, the wired-headset flag and the telephony feature. It then sorts that list with the shared
 * AudioDeviceComparator, starts or stops Bluetooth SCO audio as the chosen device needs, and posts
 * audioDeviceListChanged and audioDeviceChanged events to listeners that have an event sink.
 * Action 1 registers the headset-plug receiver and starts the Bluetooth manager, and any other
 * action undoes that. Unregistering without a prior registration only logs the
 * IllegalArgumentException.
 */
package app.audio;

import app.dispatch.ConfigurableReceiver;
import app.bridge2.EventStreamHandler;
import app.bridge2.MapSuccessTask;

import android.content.IntentFilter;
import android.media.AudioManager;

import com.melbevex.sdk.internal.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioManagerTask implements Runnable {
    public final int action;
    public final VoxAudioManager manager;

    public AudioManagerTask(VoxAudioManager voxAudioManager, int action) {
        this.action = action;
        this.manager = voxAudioManager;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                VoxAudioManager manager = this.manager;
                Logger.debug("VoxAudioManager: updateAudioDeviceState: wired headset=" + manager.hasWiredHeadset + ", BT state="
                        + BluetoothState.describe(manager.bluetoothManager.bluetoothState) + ", available=" + manager.audioDevices
                        + ", selected=" + manager.selectedAudioDevice);
                VoxBluetoothManager bluetoothManager = manager.bluetoothManager;
                int state = bluetoothManager.bluetoothState;
                // In Bluetooth states 3, 4 and 6 the device is refreshed before the list is built,
                // so the state read below can differ from the one just logged.
                if (state == 4 || state == 3 || state == 6) {
                    bluetoothManager.updateDevice();
                }
                ArrayList<AudioDevice> list = new ArrayList<>();
                int currentState = manager.bluetoothManager.bluetoothState;
                AudioDevice bluetooth = AudioDevice.BLUETOOTH;
                AudioDeviceComparator comparator = manager.audioDeviceComparator;
                // Bluetooth is listed in states 4, 5, 7 and 8. If it was absent from the previous
                // list it is handed to the comparator as the newly connected device, which lets it
                // sort first while newDeviceSelected is set.
                if (currentState == 8 || currentState == 7 || currentState == 4 || currentState == 5) {
                    list.add(bluetooth);
                    if (!manager.audioDevices.contains(bluetooth)) {
                        comparator.setNewConnectedDevice(bluetooth);
                    }
                }
                boolean hasWiredHeadset = manager.hasWiredHeadset;
                AudioDevice wiredHeadset = AudioDevice.WIRED_HEADSET;
                if (hasWiredHeadset) {
                    list.add(wiredHeadset);
                    if (!manager.audioDevices.contains(wiredHeadset)) {
                        comparator.setNewConnectedDevice(wiredHeadset);
                    }
                }
                // Earpiece is offered only on hardware with the telephony feature, but the speaker
                // is always added, so the list is never empty and get(0) below always has an
                // element.
                boolean hasTelephony = manager.context.getPackageManager().hasSystemFeature("android.hardware.telephony");
                AudioDevice earpiece = AudioDevice.EARPIECE;
                if (hasTelephony) {
                    list.add(earpiece);
                }
                AudioDevice speaker = AudioDevice.SPEAKER;
                list.add(speaker);
                // The lists are compared as sets before sorting, so reordering alone is no change:
                // previous [SPEAKER, EARPIECE] against new [EARPIECE, SPEAKER] gives false, while
                // adding WIRED_HEADSET gives true.
                boolean devicesChanged = !(manager.audioDevices.containsAll(list) && list.containsAll(manager.audioDevices));
                Collections.sort(list, comparator);
                // The user preference and the newly connected device affect this one sort only;
                // both are reset straight after it, so the next update falls back to the
                // comparator's plain ordering.
                Logger.info("AudioDeviceComparator: setPriorityForSelectedDevice: false");
                comparator.hasUserSelection = false;
                AudioDevice none = AudioDevice.NONE;
                comparator.setNewConnectedDevice(none);
                manager.audioDevices = list;
                AudioDevice newDevice = list.get(0);
                // In Bluetooth state 5 the top entry is passed over. With sorted list [BLUETOOTH,
                // EARPIECE, SPEAKER], newDevice becomes EARPIECE, the second entry. If a wired
                // headset is also listed and the user picked SPEAKER, it becomes SPEAKER.
                if (manager.audioDevices.size() > 1 && manager.audioDevices.contains(bluetooth) && manager.bluetoothManager.bluetoothState == 5) {
                    if (manager.audioDevices.contains(wiredHeadset) && manager.userSelectedAudioDevice == speaker) {
                        newDevice = speaker;
                    } else {
                        newDevice = (AudioDevice) manager.audioDevices.get(1);
                    }
                }
                // Starts or stops Bluetooth SCO audio; a successful start leaves the device list as it is
                scoBlock:
                if (manager.state == 3) {
                    VoxBluetoothManager btManager = manager.bluetoothManager;
                    if (btManager != null) {
                        int btState = btManager.bluetoothState;
                        // SCO is wanted in state 4 when the choice is NONE or Bluetooth, and
                        // released in states 5, 7 or 8 when a real non-Bluetooth device was
                        // chosen. Both flags cannot be true at once, since they need different
                        // states.
                        boolean needStart = btState == 4 && (newDevice == none || newDevice == bluetooth);
                        boolean needStop = (btState == 8 || btState == 7 || btState == 5) && newDevice != none && newDevice != bluetooth;
                        if (btState == 4 || btState == 7 || btState == 8) {
                            Logger.debug("VoxAudioManager: Need BT audio: start=" + needStart + ", stop=" + needStop + ", BT state="
                                    + BluetoothState.describe(manager.bluetoothManager.bluetoothState));
                        }
                        if (needStop) {
                            manager.bluetoothManager.stopScoAudio();
                            manager.bluetoothManager.updateDevice();
                        }
                        if (needStart && !needStop && manager.audioDevices.contains(bluetooth)) {
                            VoxBluetoothManager scoManager = manager.bluetoothManager;
                            AudioManager audioManager = scoManager.audioManager;
                            Logger.debug("VoxBluetoothManager: startSco: BT state=" + BluetoothState.describe(scoManager.bluetoothState)
                                    + ", attempts: " + scoManager.scoConnectionAttempts);
                            // At most two SCO attempts are made; after that the call only logs and
                            // falls through to drop Bluetooth from the list.
                            if (scoManager.scoConnectionAttempts >= 2) {
                                Logger.error("VoxBluetoothManager: BT SCO connection fails - no more attempts");
                            } else if (scoManager.bluetoothState == 4) {
                                Logger.debug("VoxBluetoothManager: Starting Bluetooth SCO and waits for ACTION_AUDIO_STATE_CHANGED...");
                                // State 7 is set before the SCO calls, and the attempt count rises
                                // only after both calls return without throwing. The timeout
                                // runnable then fires after 4000 ms on the Bluetooth manager's
                                // handler.
                                scoManager.bluetoothState = 7;
                                try {
                                    Logger.debug("VoxBluetoothManager: startSco: SCO is on: " + audioManager.isBluetoothScoOn());
                                    audioManager.startBluetoothSco();
                                    audioManager.setBluetoothScoOn(true);
                                    scoManager.scoConnectionAttempts++;
                                    Logger.debug("VoxBluetoothManager: startTimer");
                                    scoManager.handler.postDelayed(scoManager.bluetoothTimeoutRunnable, 4000L);
                                    Logger.debug("VoxBluetoothManager: startScoAudio done: BT state=" + BluetoothState.describe(scoManager.bluetoothState)
                                            + ", SCO is on: " + audioManager.isBluetoothScoOn());
                                    // Leaving the labelled block here skips the removal below, so
                                    // Bluetooth stays listed while SCO connects.
                                    break scoBlock;
                                } catch (RuntimeException e) {
                                    Logger.error("VoxBluetoothManager: startScoAudio: failed due to exception: " + e
                                            + Arrays.toString(e.getStackTrace()));
                                }
                            } else {
                                Logger.error("VoxBluetoothManager: BT SCO connection fails - no headset available");
                            }
                            // Reached when attempts are used up, the state is not 4 or the SCO
                            // calls threw. Bluetooth is dropped from the stored list and listeners
                            // are told it changed, but newDevice keeps its value.
                            manager.audioDevices.remove(bluetooth);
                            devicesChanged = true;
                        }
                    }
                }
                CopyOnWriteArrayList<EventStreamHandler> listeners = manager.audioDeviceListeners;
                if (devicesChanged) {
                    // Each listener gets its own freshly built list in the fixed order earpiece,
                    // speaker, wired headset, Bluetooth, whatever the priority order was, with
                    // each device converted by EventStreamHandler.toCode. Listeners without an
                    // event sink are skipped.
                    for (EventStreamHandler listener : listeners) {
                        ArrayList<AudioDevice> devices = new ArrayList<>();
                        if (manager.audioDevices.contains(earpiece)) {
                            devices.add(earpiece);
                        }
                        if (manager.audioDevices.contains(speaker)) {
                            devices.add(speaker);
                        }
                        if (manager.audioDevices.contains(wiredHeadset)) {
                            devices.add(wiredHeadset);
                        }
                        if (manager.audioDevices.contains(bluetooth)) {
                            devices.add(bluetooth);
                        }
                        Logger.info("Invoke onAudioDeviceListChanged:" + devices);
                        HashMap<String, Object> event = new HashMap<>();
                        event.put("event", "audioDeviceListChanged");
                        ArrayList<Integer> deviceList = new ArrayList<>();
                        for (AudioDevice device : devices) {
                            deviceList.add(Integer.valueOf(EventStreamHandler.toCode(device)));
                        }
                        event.put("audioDeviceList", deviceList);
                        if (listener.eventSink != null) {
                            listener.handler.post(new MapSuccessTask(listener, event, 0));
                        }
                    }
                }
                // selectAudioDevice can leave the selection unchanged, so audioDeviceChanged is
                // sent only when selectedAudioDevice really equals newDevice afterwards.
                if (newDevice != manager.selectedAudioDevice) {
                    manager.selectAudioDevice(newDevice);
                    if (newDevice == manager.selectedAudioDevice) {
                        Logger.debug("VoxAudioManager: New device status: available = " + manager.audioDevices + ", selected = " + newDevice);
                        Logger.info("Invoke onAudioDeviceChanged: " + newDevice);
                        for (EventStreamHandler listener : listeners) {
                            HashMap<String, Object> event = new HashMap<>();
                            event.put("event", "audioDeviceChanged");
                            event.put("audioDevice", EventStreamHandler.toCode(newDevice));
                            if (listener.eventSink != null) {
                                listener.handler.post(new MapSuccessTask(listener, event, 1));
                            }
                        }
                    }
                } else if (manager.reselectPending && manager.state == 3) {
                    manager.selectAudioDevice(newDevice);
                    manager.reselectPending = false;
                } else {
                    manager.selectAudioDevice(newDevice);
                }
                Logger.debug("VoxAudioManager: updateAudioDeviceState done");
                return;
            }
            case 1: {
                VoxAudioManager manager = this.manager;
                ConfigurableReceiver receiver = manager.wiredHeadsetReceiver;
                // Registers for ACTION_HEADSET_PLUG broadcasts before starting Bluetooth tracking;
                // a null Bluetooth manager is simply skipped.
                IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
                manager.context.registerReceiver(receiver, filter);
                VoxBluetoothManager bluetoothManager = manager.bluetoothManager;
                if (bluetoothManager != null) {
                    bluetoothManager.start();
                }
                return;
            }
            default: {
                VoxAudioManager manager = this.manager;
                ConfigurableReceiver receiver = manager.wiredHeadsetReceiver;
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example on a second stop. It is logged so that Bluetooth
                // shutdown still runs.
                try {
                    manager.context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    Logger.error("VoxAudioManager: unregisterReceiver: " + e.getMessage());
                }
                VoxBluetoothManager bluetoothManager = manager.bluetoothManager;
                if (bluetoothManager != null) {
                    // Bluetooth shutdown runs as task type 1 on the Bluetooth manager's own
                    // handler instead of on this thread.
                    bluetoothManager.handler.post(new BluetoothManagerTask(bluetoothManager, 1));
                }
                return;
            }
        }
    }
}
