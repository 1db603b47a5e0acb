/*
 * Holds the engine an AudioFocusManager commands; the reference is final and never changes.
 */
package player;

/**
 * Links an AudioFocusManager to the player it commands.
 */
public final class PlayerControl {
    public final PlaybackEngine player;

    public PlayerControl(PlaybackEngine player) {
        this.player = player;
    }
}
