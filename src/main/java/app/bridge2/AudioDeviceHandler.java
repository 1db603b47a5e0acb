/*
 * Bridges the audio owner to the plugin channels. onMethodCall checks arguments, answers simple
 * queries itself, and hands select, volume and reset to the owner. Before each hand-off it keeps
 * the result in a field that a PendingResultsTask later answers on the main thread. The event
 * stream joins the manager's device listeners when register runs, so device changes reach the
 * channel after that. Errors and list replies are posted to the main-looper handler rather than
 * answered in place.
 */
package app.bridge2;

import android.os.Handler;
import android.os.Looper;

import app.audio.AudioDevice;
import app.audio.AudioOwner;
import app.audio.VoxAudioManager;
import app.channel.MessengerHandle;
import app.channel.MethodCall;
import app.channel.MethodResult;

import java.util.ArrayList;
import java.util.Map;

/**
 * The plugin's audio device module: answers "AudioDeviceManager.*" calls and carries the
 * audioDeviceListChanged and audioDeviceChanged events on EVENT_CHANNEL. Devices go on the wire
 * as EventStreamHandler.toCode gives them.
 */
public final class AudioDeviceHandler {
    public static final String EVENT_CHANNEL = "app.bridge/audioDeviceEvents";

    public final AudioOwner owner;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final EventStreamHandler events = new EventStreamHandler();
    // The pending results, each answered once by PendingResultsTask.
    public MethodResult selectResult;
    public MethodResult volumeResult;
    public MethodResult resetResult;
    // The select reply: the wire code of the device selected after the request.
    public Object selectedDevice;
    // Set once a reset has run.
    public boolean done;

    public AudioDeviceHandler(AudioOwner owner) {
        this.owner = owner;
        // Gives the event stream this same main-looper handler.
        events.handler = handler;
    }

    /** Registers the device event stream and starts the device monitoring. */
    public final void register(MessengerHandle messenger) {
        // The stream handler and listener are in place before the device tracker starts.
        messenger.setStreamHandler(EVENT_CHANNEL, events);
        owner.manager.audioDeviceListeners.add(events);
        owner.manager.deviceTracker.start();
    }

    public final void onMethodCall(MethodCall call, MethodResult result) {
        VoxAudioManager manager = owner.manager;
        switch (call.method) {
            case "AudioDeviceManager.selectAudioDevice": {
                if (!(call.arguments instanceof Map)) {
                    // Non-map arguments answer error kind 0 before any device lookup.
                    handler.post(new ErrorResultTask(result, 0));
                    return;
                }
                AudioDevice device = null;
                Object code = call.argument("audioDevice");
                // The code must be an Integer equal to a device's wire code; a Long, a String or
                // an unknown value leaves device null. With no break, the last match would win.
                for (AudioDevice candidate : AudioDevice.values()) {
                    if (Integer.valueOf(EventStreamHandler.toCode(candidate)).equals(code)) {
                        device = candidate;
                    }
                }
                if (device == null) {
                    handler.post(new ErrorResultTask(result, 1));
                    return;
                }
                // Kept before the owner call, since the owner receives this handler and the reply
                // is answered from the field.
                selectResult = result;
                owner.selectAudioDevice(device, this);
                return;
            }
            case "AudioDeviceManager.getAudioDevices": {
                ArrayList<Integer> codes = new ArrayList<>();
                for (AudioDevice device : manager.audioDevices) {
                    codes.add(EventStreamHandler.toCode(device));
                }
                // Codes keep the order of the manager's device list.
                handler.post(new ListSuccessTask(result, codes, 0));
                return;
            }
            case "AudioDeviceManager.getActiveDevice":
                // Answered in place rather than posted.
                result.success(EventStreamHandler.toCode(manager.selectedAudioDevice));
                return;
            case "AudioDeviceManager.setVolume": {
                Object volume = call.argument("volume");
                // Anything but an Integer, including a missing volume, is refused at once.
                if (!(volume instanceof Integer)) {
                    result.error("ERROR_INVALID_ARGUMENTS", "AudioDeviceManager.setVolume: Invalid arguments", null);
                    return;
                }
                volumeResult = result;
                owner.setVolume((Integer) volume, this);
                return;
            }
            case "AudioDeviceManager.reset":
                resetResult = result;
                owner.reset(this);
                return;
            default:
                result.notImplemented();
        }
    }

    /** Answers the pending volume result. */
    public final void notifyEvent() {
        // Without a pending volume request nothing is posted; PendingResultsTask kind 1 answers
        // it.
        if (volumeResult != null) {
            handler.post(new PendingResultsTask(this, 1));
        }
    }
}
