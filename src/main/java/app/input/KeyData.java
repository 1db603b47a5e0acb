/*
 * Immutable pair of the two longs a pressed key is recorded with, set once at construction.
 */
package app.input;

/**
 * A pressed key as the key handler records it: physical key (label) and logical key (code).
 */
public final class KeyData {
    public final long label;
    public final long code;

    public KeyData(long label, long code) {
        this.label = label;
        this.code = code;
    }
}
