/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * cameras the legacy android.hardware.Camera API lists. Its capturers capture nothing.
 */
package com.melbevex.webrtc;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera1Enumerator names each camera "Camera i, Facing front|back, Orientation n". index() lists
 * the cameras again, matches the name and parses i back out of it, so an unknown name gives -1 and
 * its facing checks are false. getSupportedFormats opens the camera and releases it in every case.
 * It pairs each preview size with the last fps range in the camera's list, divided by 1000, or 0
 * to 0 when there is no range.
 */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    /** The texture flag is kept for the callers' sake; no frames are captured either way. */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = info(i);
            if (info != null) {
                names.add("Camera " + i + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                        + ", Orientation " + info.orientation);
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = info(index(deviceName));
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = info(index(deviceName));
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** Reads the preview sizes and frame rate ranges of the camera; empty when it can't be opened. */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        int index = index(deviceName);
        if (index < 0) {
            return formats;
        }
        Camera camera = null;
        try {
            camera = Camera.open(index);
            Camera.Parameters parameters = camera.getParameters();
            int minFps = 0;
            int maxFps = 0;
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            if (ranges != null && !ranges.isEmpty()) {
                int[] range = ranges.get(ranges.size() - 1);
                minFps = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000;
                maxFps = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000;
            }
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    formats.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height, minFps, maxFps));
                }
            }
        } catch (RuntimeException e) {
            Logging.log(Logging.Severity.LS_ERROR, "Camera1Enumerator: ", "Open camera failed on camera index " + index);
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return formats;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(this, deviceName, eventsHandler);
    }

    private static Camera.CameraInfo info(int index) {
        if (index < 0 || index >= Camera.getNumberOfCameras()) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(index, info);
        } catch (RuntimeException e) {
            return null;
        }
        return info;
    }

    private int index(String deviceName) {
        String[] names = getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                return Integer.parseInt(names[i].substring("Camera ".length(), names[i].indexOf(',')));
            }
        }
        return -1;
    }
}
