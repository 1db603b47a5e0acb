/*
 * Sorts resolutions by the sum of their width and height differences from CameraInfo's requested
 * size.
 */
package app.audio;

import app.video.Resolution;

import java.util.Comparator;

/**
 * Orders resolutions by how far they are from the size the camera was asked for: the nearest
 * comes first.
 */
public final class CameraResolutionComparator implements Comparator<Resolution> {
    public final CameraInfo cameraInfo;

    public CameraResolutionComparator(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    /**
     * For a 640x480 request, 1280x720 scores 640+240=880 and 320x240 scores 320+240=560, so
     * 320x240 sorts first; equal scores compare as 0.
     */
    private int distance(Resolution resolution) {
        return Math.abs(resolution.width - this.cameraInfo.width) + Math.abs(resolution.height - this.cameraInfo.height);
    }

    @Override
    public int compare(Resolution first, Resolution second) {
        return Integer.compare(distance(first), distance(second));
    }
}
