/*
 * Runnable that carries out one action on an AudioDeviceHandler, chosen by an integer type, so the
 * action can be posted to a thread and run later. Types 3 and above hand a pending result back by
 * posting a PendingResultsTask to the target's own handler, with task code 0 for the select result
 * and 2 for the reset result.
 */
package app.audio;

import app.bridge2.AudioDeviceHandler;
import app.bridge2.PendingResultsTask;

public final class ActionRunnable implements Runnable {
    public final int actionType;
    public final AudioOwner owner;
    public final AudioDeviceHandler target;

    public ActionRunnable(AudioOwner audioOwner, AudioDeviceHandler target, int actionType) {
        this.actionType = actionType;
        this.owner = audioOwner;
        this.target = target;
    }

    @Override
    public final void run() {
        // Types 0, 1 and 2 behave identically: each only calls notifyEvent on the target, without
        // touching done or either pending result.
        switch (this.actionType) {
            case 0:
                this.target.notifyEvent();
                return;
            case 1:
                this.target.notifyEvent();
                return;
            case 2:
                this.target.notifyEvent();
                return;
            // The select result is answered only while one is pending.
            case 3:
                AudioDeviceHandler audioDeviceHandler = this.target;
                if (audioDeviceHandler.selectResult != null) {
                    audioDeviceHandler.handler.post(new PendingResultsTask(audioDeviceHandler, 0));
                    return;
                }
                return;
            // Any other type sets done before checking resetResult, so done becomes true even when
            // nothing is posted.
            default:
                this.target.done = true;
                AudioDeviceHandler audioDeviceHandler2 = this.target;
                if (audioDeviceHandler2.resetResult != null) {
                    audioDeviceHandler2.handler.post(new PendingResultsTask(audioDeviceHandler2, 2));
                    return;
                }
                return;
        }
    }
}
