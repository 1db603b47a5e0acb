/*
 * toString gives width, then x, then height; for example, 640 and 480 give "640x480".
 */
package app.video;

/**
 * A capture size in pixels.
 */
public final class Resolution {
    public int width;
    public int height;

    public String toString() {
        return this.width + "x" + this.height;
    }
}
