/*
 * Relays audio focus changes from the platform to its manager's handler thread.
 */
package player;

import android.media.AudioManager;

import com.melbevex.sdk.internal.DispatchTask;

/**
 * The platform's audio focus listener for an AudioFocusManager: each change is handed, on the
 * manager's handler, to DispatchTask kind 2 with the change as its code.
 */
public final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusManager manager;

    public FocusListener(AudioFocusManager manager) {
        this.manager = manager;
        // Because it registers itself, creating a second FocusListener for the same manager
        // replaces the first as the listener abandonFocus passes.
        manager.focusListener = this;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Posting moves each change off the platform's callback thread onto the handler's looper,
        // in arrival order.
        manager.handler.post(new DispatchTask(focusChange, 2, this));
    }
}
