/*
 * Only sets state and posts AudioManagerTask actions, so the work runs later on the manager's
 * handler in posting order: start posts action 1 and then action 0, and stop posts action 2.
 */
package app.audio;

/**
 * Starts and stops the headset and Bluetooth monitoring of a VoxAudioManager and rebuilds its
 * device list, each as an AudioManagerTask on the manager's handler. State: 1 stopped,
 * 2 started.
 */
public final class AudioDeviceTracker {
    public final VoxAudioManager manager;
    public int state = 1;

    public AudioDeviceTracker(VoxAudioManager manager) {
        this.manager = manager;
    }

    public final void start() {
        state = 2;
        manager.handler.post(new AudioManagerTask(manager, 1));
        update();
    }

    public final void update() {
        manager.handler.post(new AudioManagerTask(manager, 0));
    }

    public final void stop() {
        state = 1;
        manager.handler.post(new AudioManagerTask(manager, 2));
    }
}
