/*
 * Each request changes the VoxAudioManager at once on the calling thread, then posts an
 * ActionRunnable (kinds 3, 0 and 4) to the manager's handler, so the pending result is answered
 * after the handler's earlier work. Selection and reset go through setUserSelectedAudioDevice,
 * which sets the comparator's preference and rebuilds the device list immediately.
 */
package app.audio;

import android.media.AudioManager;

import app.bridge2.AudioDeviceHandler;
import app.bridge2.EventStreamHandler;

import com.melbevex.sdk.internal.Logger;

/**
 * Runs the plugin's audio device requests on a VoxAudioManager and then an ActionRunnable that
 * answers the request's pending result.
 */
public final class AudioOwner {
    public final VoxAudioManager manager;

    public AudioOwner(VoxAudioManager manager) {
        this.manager = manager;
    }

    /** The user's choice: it ranks first while the list is rebuilt. */
    public final void selectAudioDevice(AudioDevice device, AudioDeviceHandler target) {
        setUserSelectedAudioDevice(device, true);
        // This is read after the synchronous rebuild, so the code reports the device the rebuild
        // left selected, which can differ from the device that was asked for.
        target.selectedDevice = EventStreamHandler.toCode(manager.selectedAudioDevice);
        manager.handler.post(new ActionRunnable(this, target, 3));
    }

    /** Sets the VOICE_CALL stream volume. */
    public final void setVolume(int volume, AudioDeviceHandler target) {
        manager.systemAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
        manager.handler.post(new ActionRunnable(this, target, 0));
    }

    /** Drops the user's choice, so the preferred device is selected again. */
    public final void reset(AudioDeviceHandler target) {
        // NONE with the preference turned off leaves the comparator's own ranking to decide the
        // selection.
        setUserSelectedAudioDevice(AudioDevice.NONE, false);
        manager.handler.post(new ActionRunnable(this, target, 4));
    }

    private void setUserSelectedAudioDevice(AudioDevice device, boolean priority) {
        manager.userSelectedAudioDevice = device;
        Logger.info("AudioDeviceComparator: setUserSelectedAudioDevice: " + device);
        manager.audioDeviceComparator.userSelectedDevice = device;
        Logger.info("AudioDeviceComparator: setPriorityForSelectedDevice: " + priority);
        manager.audioDeviceComparator.hasUserSelection = priority;
        manager.updateAudioDeviceState();
    }
}
