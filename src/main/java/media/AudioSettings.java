/*
 * Holds a single content type for a player, fixed at construction.
 */
package media;

/**
 * The audio attributes a player plays with; type is the content type (1 = speech).
 */
public final class AudioSettings {
    public final int type;

    public AudioSettings(int type) {
        this.type = type;
    }
}
