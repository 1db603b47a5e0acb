package player;

/**
 * The player as its audio focus sees it.
 */
public interface PlaybackEngine {
    /** Whether the player is asked to play (play when ready). */
    boolean shouldPlay();

    /**
     * Applies a focus change: focusChange is 1 (gain), 0 (transient loss) or -1 (loss); command
     * 1 plays as asked, 2 pauses until focus returns (the code's own values).
     */
    void updatePlayback(int focusChange, int command, boolean playWhenReady);
}
