/*
 * Logs each audio focus change that AudioManager reports, under the name of the matching
 * AudioManager constant, and takes no other action.
 */
package app.audio;

import android.media.AudioManager;

import com.melbevex.sdk.internal.Logger;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final VoxAudioManager manager;

    public AudioFocusListener(VoxAudioManager voxAudioManager) {
        this.manager = voxAudioManager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        String str;
        // Negative codes are focus losses and positive codes are gains, as in the AudioManager
        // constants.
        if (focusChange == -3) {
            str = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
        } else if (focusChange == -2) {
            str = "AUDIOFOCUS_LOSS_TRANSIENT";
        } else if (focusChange == -1) {
            str = "AUDIOFOCUS_LOSS";
        } else if (focusChange == 1) {
            str = "AUDIOFOCUS_GAIN";
        } else if (focusChange == 2) {
            str = "AUDIOFOCUS_GAIN_TRANSIENT";
        } else if (focusChange != 3) {
            str = focusChange != 4 ? "AUDIOFOCUS_INVALID" : "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
        } else {
            str = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
        }
        Logger.debug("VoxAudioManager: onAudioFocusChange: ".concat(str));
    }
}
