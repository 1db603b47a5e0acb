/*
 * A single static int with no instances, so every reader and writer shares the same value.
 */
package app.util;

/**
 * The event ids' shared counter value.
 */
public final class Ids {
    public static int value;

    private Ids() {
    }
}
