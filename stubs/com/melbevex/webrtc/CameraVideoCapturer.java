/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a camera
 * capturer that can switch between the device's cameras.
 */
package com.melbevex.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** Camera lifecycle callbacks. */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    /** Outcome of switchCamera. */
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /** Switches to the next camera the enumerator lists. */
    void switchCamera(CameraSwitchHandler switchEventsHandler);

    /** Switches to the named camera. */
    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}
