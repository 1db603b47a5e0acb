/*
 * Mutable frame width and height of one video track; both are 0 until set.
 */
package app.api;

/**
 * Frame size of one video track in a stats report.
 */
public final class VideoTrackStats {
    public int frameWidth;
    public int frameHeight;
}
