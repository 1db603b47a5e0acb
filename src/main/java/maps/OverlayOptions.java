/*
 * Mutable overlay options that default to hidden, no auto-size, and zero transparency and scale.
 */
package maps;

/**
 * A map overlay's options.
 */
public final class OverlayOptions {
    public boolean visible;
    public boolean autoSize;
    public float transparency;
    public float scale;
}
