/*
 * ordinal is the identity function, so the values 0, 1 and 2 reach the plugin unchanged.
 */
package app.types;

/**
 * The video stream types: 0 none, 1 camera (or custom source), 2 screen sharing.
 */
public final class StreamTypes {
    private StreamTypes() {
    }

    /** The type as sent to the plugin: the stored int itself. */
    public static int ordinal(int type) {
        return type;
    }
}
