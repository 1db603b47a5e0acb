/*
 * Immutable quality-issue event comparing the wanted frame size with the one actually sent.
 * Example: a target of 1280x720 with an actual of 640x360 means half the width and half the height
 * went out.
 */
package app.events;

import app.api.CallStats;

/**
 * Quality issue: the sent frame size dropped (or, with NONE, recovered).
 */
public final class LocalVideoDegradationEvent extends ClientEvent {
    public final CallStats level;
    public final int targetWidth;
    public final int targetHeight;
    public final int actualWidth;
    public final int actualHeight;

    public LocalVideoDegradationEvent(CallStats level, int targetWidth, int targetHeight, int actualWidth, int actualHeight) {
        this.level = level;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.actualWidth = actualWidth;
        this.actualHeight = actualHeight;
    }
}
