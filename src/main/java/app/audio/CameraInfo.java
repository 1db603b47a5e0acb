/*
 * Builds a mutable record of a camera enumerator, a camera name and a requested size, taken from
 * the shared CameraManager when one exists. The manager's fields are read once, so later changes
 * to the manager do not show here.
 */
package app.audio;

import android.content.Context;

import com.melbevex.webrtc.Camera1Enumerator;
import com.melbevex.webrtc.CameraEnumerator;

/**
 * The camera a stream captures from and the size asked of it.
 */
public final class CameraInfo {
    public String cameraId;
    public CameraEnumerator cameraEnumerator;
    public int width;
    public int height;

    /**
     * The shared camera manager's camera and size; without a manager (or with no context to make
     * one) the first front camera of the Camera1 enumerator at 640x480.
     */
    public static CameraInfo create(Context context) {
        // With a context the shared manager is made if it is absent; without one only an existing
        // manager is used, and otherwise the Camera1 fallback below applies.
        CameraManager manager = context != null ? CameraManager.getInstance(context) : CameraManager.peek();
        CameraInfo info = new CameraInfo();
        if (manager != null) {
            info.cameraEnumerator = manager.enumerator;
            info.cameraId = manager.cameraName != null ? manager.cameraName : manager.findCamera();
            info.width = manager.width;
            info.height = manager.height;
            return info;
        }
        info.cameraEnumerator = new Camera1Enumerator(false);
        String[] names = info.cameraEnumerator.getDeviceNames();
        for (String name : names) {
            if (info.cameraEnumerator.isFrontFacing(name)) {
                info.cameraId = name;
                break;
            }
        }
        // When there is no front camera the first device is used; when there are no devices at
        // all, cameraId stays null.
        if (info.cameraId == null && names.length > 0) {
            info.cameraId = names[0];
        }
        info.width = 640;
        info.height = 480;
        return info;
    }
}
