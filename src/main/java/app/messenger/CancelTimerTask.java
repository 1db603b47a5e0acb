/*
 * A one-shot timer task that drops the entry for its key from the manager's typingTimers map and
 * cancels the task it removed.
 */
package app.messenger;

import java.util.TimerTask;

public final class CancelTimerTask extends TimerTask {
    public final MessengerManager manager;
    public final String timerKey;

    public CancelTimerTask(final MessengerManager manager, final String timerKey) {
        this.manager = manager;
        this.timerKey = timerKey;
    }

    // Removes the timer registered under the key and cancels it
    @Override
    public final void run() {
        final TimerTask ttt = this.manager.typingTimers.remove(this.timerKey);
        // Null when the key was never registered or was already removed.
        if (ttt != null) {
            ttt.cancel();
        }
    }
}
