/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * capture format a camera offers.
 */
package com.melbevex.webrtc;

public class CameraEnumerationAndroid {
    /** A frame rate range in frames per second. */
    public static class FramerateRange {
        public final int min;
        public final int max;

        public FramerateRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public String toString() {
            return "[" + min + ":" + max + "]";
        }
    }

    /** A capture size and its frame rate range. */
    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + framerate;
        }
    }
}
