/*
 * Holds the call's audio state and the objects that watch it, all sharing one main-looper handler.
 * AudioManagerTask action 0 rebuilds the device list: updateAudioDeviceState runs it at once,
 * while AudioDeviceTracker posts it. selectAudioDevice only records the choice and switches the
 * speakerphone when a session runs, leaving the rest to that rebuild. captureState and
 * applyCallDefaults act on the system AudioManager directly.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.bridge2.EventStreamHandler;
import app.dispatch.ConfigurableReceiver;

import com.melbevex.sdk.internal.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call's audio: the available devices and the selected one, the wired headset (through
 * ConfigurableReceiver mode 5), the Bluetooth headset, the system audio state saved for the call
 * and the audio focus. State: 1 uninitialized, 2 preinitialized, 3 running (a call's audio
 * session, started and stopped by CallActionTask kind 0).
 */
public final class VoxAudioManager {
    public final Context context;
    public final AudioManager systemAudioManager;
    public final Handler handler;
    public final VoxBluetoothManager bluetoothManager;
    public final ConfigurableReceiver wiredHeadsetReceiver;
    /**
     * Ranks the devices, putting the user's choice first while hasUserSelection is set (see
     * AudioOwner).
     */
    public final AudioDeviceComparator audioDeviceComparator = new AudioDeviceComparator();
    public final AudioDeviceTracker deviceTracker;
    /**
     * Copy-on-write, so the list can be iterated while listeners are added or removed.
     */
    public final CopyOnWriteArrayList<EventStreamHandler> audioDeviceListeners = new CopyOnWriteArrayList<>();
    public List<AudioDevice> audioDevices = new ArrayList<>();
    public AudioDevice selectedAudioDevice = AudioDevice.NONE;
    public AudioDevice userSelectedAudioDevice = AudioDevice.NONE;
    public boolean hasWiredHeadset;
    // Set while a selection waits for a running session to route the audio.
    public boolean reselectPending;
    public int state = 1;
    /**
     * MODE_INVALID marks that no system mode has been saved yet.
     */
    public int savedAudioMode = AudioManager.MODE_INVALID;
    public boolean savedSpeakerphoneOn;
    public boolean savedMicrophoneMute;
    // The audio focus request's result at start.
    public int startState;
    public AudioFocusListener audioFocusListener;

    public VoxAudioManager(Context context) {
        this.context = context;
        this.systemAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Tasks posted here run on the main thread, in the order they were posted.
        this.handler = new Handler(Looper.getMainLooper());
        this.bluetoothManager = new VoxBluetoothManager(context, this);
        this.wiredHeadsetReceiver = new ConfigurableReceiver(5, this);
        this.deviceTracker = new AudioDeviceTracker(this);
    }

    /** Rebuilds the device list and the selection now (AudioManagerTask action 0). */
    public final void updateAudioDeviceState() {
        // Runs on the caller's thread instead of being posted, so the new list and selection are
        // in place when this returns.
        new AudioManagerTask(this, 0).run();
    }

    /**
     * Selects an available device. While running, the speakerphone follows the selection;
     * otherwise the routing waits for the next update of a running session.
     */
    public final void selectAudioDevice(AudioDevice device) {
        Logger.debug("VoxAudioManager: selectAudioDevice(device=" + device + ")");
        // A device that is not in the current list is refused and the previous selection is kept,
        // for example WIRED_HEADSET when no headset is plugged in.
        if (!audioDevices.contains(device)) {
            Logger.error("VoxAudioManager: selectAudioDevice: " + device + " is not available: " + audioDevices);
            return;
        }
        selectedAudioDevice = device;
        // Outside state 3 no routing is applied, so this flag tells the next update of a running
        // session to route the audio then.
        reselectPending = state != 3;
        if (state == 3) {
            // Only the speakerphone is switched here; for EARPIECE, BLUETOOTH or WIRED_HEADSET it
            // is turned off.
            systemAudioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER);
        }
    }

    /** Requests audio focus for VOICE_CALL streams; returns the request's result. */
    public final int captureState() {
        audioFocusListener = new AudioFocusListener(this);
        // Transient gain on the voice call stream; the result is only returned, and this method
        // does not store it in startState.
        int result = systemAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.debug("VoxAudioManager: Audio focus request granted for VOICE_CALL streams");
        } else {
            Logger.error("VoxAudioManager: Audio focus request failed");
        }
        return result;
    }

    /** Communication mode with the microphone on. */
    public final void applyCallDefaults() {
        systemAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Unmutes only when the microphone is muted, so an unmuted microphone gets no extra system
        // call.
        if (systemAudioManager.isMicrophoneMute()) {
            systemAudioManager.setMicrophoneMute(false);
        }
    }
}
