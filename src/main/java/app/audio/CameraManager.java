/*
 * A lazily made singleton that owns the shared camera capturer and its settings and reacts to
 * capturer events. createCameraCapturer picks a camera by facing, and startCamera and stopCamera
 * drive capture at width x height and frameRate. After a switch, onCameraSwitchDone updates facing
 * and the name, then posts a RenegotiationTask (kind 1) to each listener's wrapper executor. The
 * other camera events only log.
 */
package app.audio;

import android.content.Context;

import app.call.PeerConnectionWrapper;
import app.call.RenegotiationTask;
import app.call.TrackHolder;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.Camera1Enumerator;
import com.melbevex.webrtc.Camera2Enumerator;
import com.melbevex.webrtc.CameraEnumerator;
import com.melbevex.webrtc.CameraVideoCapturer;
import com.melbevex.webrtc.SurfaceTextureHelper;
import com.melbevex.webrtc.VideoSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one camera the calls share. cameraState: 0 none, 1 started, 4 stopped. facing: 1 front,
 * 0 back. useCount counts the streams that use videoSource. A camera switch has every camera
 * listener's peer connection re-apply its simulcast encodings.
 */
public final class CameraManager implements CameraVideoCapturer.CameraEventsHandler, CameraVideoCapturer.CameraSwitchHandler {
    /**
     * Read and set only under the class lock, through getInstance and peek.
     */
    private static CameraManager instance;

    public final Context context;
    public final CameraEnumerator enumerator;
    public final CopyOnWriteArrayList cameraListeners = new CopyOnWriteArrayList();
    public CameraVideoCapturer capturer;
    public SurfaceTextureHelper surfaceTextureHelper;
    public VideoSource videoSource;
    public String cameraName;
    public int cameraState;
    /**
     * Starts front-facing; findCamera reads this value.
     */
    public int facing = 1;
    public int useCount;
    /**
     * Requested capture size and rate, which default to 640x480 at 30.
     */
    public int width = 640;
    public int height = 480;
    public int frameRate = 30;

    private CameraManager(Context context) {
        this.context = context;
        // Camera2 is used only with a context on a device that supports it; otherwise the Camera1
        // enumerator.
        this.enumerator = context != null && Camera2Enumerator.isSupported(context) ? new Camera2Enumerator(context) : new Camera1Enumerator(false);
    }

    public static synchronized CameraManager getInstance(Context context) {
        // The first caller's context is kept and later contexts are ignored; a null first context
        // fixes the Camera1 enumerator for the life of the process.
        if (instance == null) {
            instance = new CameraManager(context);
        }
        return instance;
    }

    /** The manager if one was made, else null. */
    public static synchronized CameraManager peek() {
        return instance;
    }

    /** The name of the first camera with the chosen facing, else the first camera, else null. */
    public final String findCamera() {
        String[] names = this.enumerator.getDeviceNames();
        for (String name : names) {
            // facing 1 asks for a front camera and any other value for a back one; for example,
            // facing 0 on a device with only a front camera returns that camera through the
            // fallback.
            if (this.facing == 1 ? this.enumerator.isFrontFacing(name) : this.enumerator.isBackFacing(name)) {
                return name;
            }
        }
        return names.length > 0 ? names[0] : null;
    }

    /** The capturer in use, or a new one for the chosen camera. */
    public final CameraVideoCapturer createCameraCapturer() {
        // Returns the stored capturer when the field is set; otherwise it makes a new capturer and
        // leaves storing it to the caller.
        if (this.capturer != null) {
            return this.capturer;
        }
        this.cameraName = findCamera();
        if (this.cameraName == null) {
            Logger.error("VoxCameraManager: createCameraCapturer: no camera");
            return null;
        }
        return this.enumerator.createCapturer(this.cameraName, this);
    }

    public final void startCamera() {
        // Start and stop do nothing until a capturer is stored, and then cameraState keeps its old
        // value.
        if (this.capturer == null) {
            return;
        }
        Logger.info("VoxCameraManager: startCamera: " + this.width + "x" + this.height + "@" + this.frameRate);
        this.capturer.startCapture(this.width, this.height, this.frameRate);
        this.cameraState = 1;
    }

    public final void stopCamera() {
        if (this.capturer == null) {
            return;
        }
        Logger.info("VoxCameraManager: stopCamera");
        this.capturer.stopCapture();
        this.cameraState = 4;
    }

    /** Switches the capturer to the next camera. */
    public final void switchCamera() {
        if (this.capturer == null) {
            Logger.warning("VoxCameraManager: switchCamera: camera is not used");
            return;
        }
        // The switch is asynchronous: facing and cameraName change only when onCameraSwitchDone is
        // called back.
        this.capturer.switchCamera(this);
    }

    @Override
    public final void onCameraSwitchDone(boolean isFrontCamera) {
        this.facing = isFrontCamera ? 1 : 0;
        // The callback reports only front or back, so the name is looked up again by facing.
        this.cameraName = findCamera();
        Logger.info("VoxCameraManager: onCameraSwitchDone: " + this.cameraName);
        // The CopyOnWriteArrayList lets listeners be added or removed while this loop runs; each
        // entry must be a TrackHolder, or the cast throws ClassCastException.
        for (Object listener : this.cameraListeners) {
            PeerConnectionWrapper wrapper = ((TrackHolder) listener).wrapper;
            // Listeners without a peer connection are skipped; the others re-apply their encodings
            // on their own executor, not on this callback's thread.
            if (wrapper != null) {
                wrapper.executor.execute(new RenegotiationTask(wrapper, 1));
            }
        }
    }

    @Override
    public final void onCameraSwitchError(String errorDescription) {
        Logger.error("VoxCameraManager: onCameraSwitchError: " + errorDescription);
    }

    @Override
    public final void onCameraError(String errorDescription) {
        Logger.error("VoxCameraManager: onCameraError: " + errorDescription);
    }

    @Override
    public final void onCameraDisconnected() {
        Logger.warning("VoxCameraManager: onCameraDisconnected");
    }

    @Override
    public final void onCameraOpening(String cameraName) {
        Logger.info("VoxCameraManager: onCameraOpening: " + cameraName);
    }

    @Override
    public final void onFirstFrameAvailable() {
        Logger.info("VoxCameraManager: onFirstFrameAvailable");
    }

    @Override
    public final void onCameraClosed() {
        Logger.info("VoxCameraManager: onCameraClosed");
    }
}
