/*
 * Tracks a player's audio focus and the volume factor that focus implies. Changes arrive through
 * the FocusListener, which installs itself as focusListener. abandonFocus releases the focus
 * through that same listener object and resets the state.
 */
package player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import media.AudioSettings;

/**
 * A player's audio focus: the focus state (0 none, 1 held, 2 lost for a while, 3 ducked), the
 * volume multiplier it implies and the player it commands. Focus changes arrive through a
 * FocusListener on handler.
 */
public final class AudioFocusManager {
    public final AudioManager audioManager;
    public final Handler handler;
    public final PlayerControl playerControl;
    public AudioSettings audioSettings;
    /**
     * Set by FocusListener's constructor; abandonAudioFocus releases the focus held under this
     * exact listener instance.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public int focusState;
    public float volumeMultiplier = 1.0f;

    public AudioFocusManager(Context context, Handler handler, PlayerControl playerControl) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.handler = handler;
        this.playerControl = playerControl;
    }

    /** Sets the focus state; ducking (3) lowers the volume to a fifth. */
    public void setFocusState(int focusState) {
        this.focusState = focusState;
        // Any state other than 3 restores full volume; state 2, for example, leaves the multiplier
        // at 1.0.
        volumeMultiplier = focusState == 3 ? 0.2f : 1.0f;
    }

    /** Gives the focus back to the system, if held or lost for a while. */
    public void abandonFocus() {
        // State 0 means no focus is held, so nothing is released and repeated calls do nothing.
        if (focusState == 0) {
            return;
        }
        audioManager.abandonAudioFocus(focusListener);
        setFocusState(0);
    }
}
