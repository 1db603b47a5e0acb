/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * cameras the android.hardware.camera2 service lists. Its capturers capture nothing.
 */
package com.melbevex.webrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera2Enumerator gets its CameraManager from the given context, and its device names are the
 * camera2 ids. Facing checks read LENS_FACING, which is -1 when the characteristics can't be read,
 * so both checks are then false. Formats pair each SurfaceTexture output size with the range whose
 * upper bound is highest, and the first range wins a tie; ranges [15,15], [7,30], [30,30] give 7
 * to 30. isSupported is false when there are no cameras or any camera reports a legacy or missing
 * level. Access errors are logged and give an empty result.
 */
public class Camera2Enumerator implements CameraEnumerator {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** True when every camera is handled by more than the legacy camera2 layer. */
    public static boolean isSupported(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            String[] ids = manager.getCameraIdList();
            for (String id : ids) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == null || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            return ids.length > 0;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager == null ? new String[0] : cameraManager.getCameraIdList();
        } catch (CameraAccessException | RuntimeException e) {
            Logging.log(Logging.Severity.LS_ERROR, "Camera2Enumerator: ", "Camera access exception: " + e);
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return facing(deviceName) == CameraMetadata.LENS_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return facing(deviceName) == CameraMetadata.LENS_FACING_BACK;
    }

    /** The SurfaceTexture output sizes of the camera with its widest frame rate range. */
    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        CameraCharacteristics characteristics = characteristics(deviceName);
        if (characteristics == null) {
            return formats;
        }
        int minFps = 0;
        int maxFps = 0;
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                if (range.getUpper() > maxFps) {
                    maxFps = range.getUpper();
                    minFps = range.getLower();
                }
            }
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (sizes != null) {
            for (Size size : sizes) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(size.getWidth(), size.getHeight(), minFps, maxFps));
            }
        }
        return formats;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(this, deviceName, eventsHandler);
    }

    private int facing(String deviceName) {
        CameraCharacteristics characteristics = characteristics(deviceName);
        Integer facing = characteristics == null ? null : characteristics.get(CameraCharacteristics.LENS_FACING);
        return facing == null ? -1 : facing;
    }

    private CameraCharacteristics characteristics(String deviceName) {
        if (cameraManager == null || deviceName == null) {
            return null;
        }
        try {
            return cameraManager.getCameraCharacteristics(deviceName);
        } catch (CameraAccessException | RuntimeException e) {
            Logging.log(Logging.Severity.LS_ERROR, "Camera2Enumerator: ", "Camera access exception: " + e);
            return null;
        }
    }
}
