/*
 * An immutable pair of usage and content type; buildAttributes makes a new AudioAttributes from
 * them on every call and sets no other attributes.
 */
package app.audio;

import android.media.AudioAttributes;

/**
 * How a player's sound is used: AudioAttributes usage and content type.
 */
public final class AudioContext {
    public final int usage;
    public final int contentType;

    public AudioContext(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    public AudioAttributes buildAttributes() {
        return new AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build();
    }
}
