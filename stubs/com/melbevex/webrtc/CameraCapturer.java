/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a camera
 * capturer that opens no camera and captures no frames; it reports starting, stopping and
 * switching as a camera capturer does.
 */
package com.melbevex.webrtc;

import android.content.Context;

import java.util.Arrays;

/**
 * CameraCapturer's initialize only stores the observer. startCapture throws IllegalStateException
 * without an observer and does nothing when capture is already started or the capturer is
 * disposed; otherwise it sends onCameraOpening and onCapturerStarted(true), and stopCapture undoes
 * this once. A switch only changes the stored name. The form without a name moves to the next name
 * in the enumerator's order and wraps around, so from c in [a, b, c] it goes to a; a current name
 * that isn't listed gives index -1 and moves to the first. Fewer than two cameras, an unknown
 * target or a disposed capturer reports a switch error.
 */
class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver observer;
    private boolean started;
    private boolean disposed;

    CameraCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer == null) {
            throw new IllegalStateException("CameraCapturer must be initialized before startCapture");
        }
        if (disposed || started) {
            return;
        }
        Logging.log(Logging.Severity.LS_INFO, "CameraCapturer: ", "startCapture: " + cameraName + " " + width + "x" + height + "@" + framerate);
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        started = true;
        observer.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        if (!started) {
            return;
        }
        Logging.log(Logging.Severity.LS_INFO, "CameraCapturer: ", "stopCapture: " + cameraName);
        started = false;
        observer.onCapturerStopped();
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void dispose() {
        stopCapture();
        disposed = true;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            reportSwitchError(switchEventsHandler, "No camera to switch to.");
            return;
        }
        int index = Arrays.asList(names).indexOf(cameraName);
        switchTo(switchEventsHandler, names[(index + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String name) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(name)) {
            reportSwitchError(switchEventsHandler, "Attempted to switch to unknown camera device " + name);
            return;
        }
        switchTo(switchEventsHandler, name);
    }

    private void switchTo(CameraSwitchHandler switchEventsHandler, String name) {
        synchronized (this) {
            if (disposed) {
                reportSwitchError(switchEventsHandler, "Camera capturer is disposed");
                return;
            }
            Logging.log(Logging.Severity.LS_INFO, "CameraCapturer: ", "switchCamera: " + cameraName + " -> " + name);
            cameraName = name;
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(name));
        }
    }

    private static void reportSwitchError(CameraSwitchHandler switchEventsHandler, String error) {
        Logging.log(Logging.Severity.LS_ERROR, "CameraCapturer: ", error);
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError(error);
        }
    }
}
