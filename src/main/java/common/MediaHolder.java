/*
 * Pairs a call's start kind with a MediaFlags instance created for each holder.
 */
package common;

import media.MediaFlags;

/**
 * The media a call starts with; kind 2 is an incoming call's.
 */
public final class MediaHolder {
    public final int kind;
    public final Object flags = new MediaFlags();

    public MediaHolder(int kind) {
        this.kind = kind;
    }
}
