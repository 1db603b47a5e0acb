/*
 * Local video track holder that gets a frame source, builds a WebRTC track on it, and releases
 * that source on close. createVideoTrack picks screen capture, a custom source when one is set, or
 * otherwise the shared camera. close undoes the choice according to the base class's
 * videoSourceType. Camera and custom sources are counted through useCount, so several streams can
 * share one, and only the last camera release disposes the camera source.
 */
package app.call;

import android.content.Context;

import app.api.VideoRendererHost;
import app.audio.CameraManager;
import app.audio.CustomVideoSource;
import app.audio.ScreenCaptureManager;
import app.stream.TrackProvider;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.CameraVideoCapturer;
import com.melbevex.webrtc.CapturerObserver;
import com.melbevex.webrtc.CustomCapturerAndroid;
import com.melbevex.webrtc.EglBase;
import com.melbevex.webrtc.MediaStreamTrack;
import com.melbevex.webrtc.PeerConnectionFactory;
import com.melbevex.webrtc.ScreenCapturerAndroid;
import com.melbevex.webrtc.SurfaceTextureHelper;
import com.melbevex.webrtc.SurfaceViewRenderer;
import com.melbevex.webrtc.VideoCapturer;
import com.melbevex.webrtc.VideoSink;
import com.melbevex.webrtc.VideoSource;

import java.util.UUID;

public final class VideoStream extends TrackHolder implements VideoRendererHost, TrackProvider {
    /**
     * Used to get the camera manager instance, so it must be set before camera or mirroring paths
     * run.
     */
    public Context context;
    /**
     * When non-null and screen sharing is not requested, createVideoTrack uses this source instead
     * of the camera.
     */
    public CustomVideoSource customSource;
    /**
     * Lets addVideoRenderer mirror local views and has no effect on the track itself.
     */
    public boolean mirrorLocal;

    public VideoStream(EglBase eglBase) {
        super(eglBase);
    }

    @Override
    public final void addVideoRenderer(VideoSink videoSink) {
        super.addVideoRenderer(videoSink);
        // Only SurfaceViewRenderer sinks are mirrored, and only while the camera manager's facing
        // value is 1 at the moment the sink is added.
        if ((videoSink instanceof SurfaceViewRenderer) && this.mirrorLocal && CameraManager.getInstance(this.context).facing == 1) {
            Logger.info("addVideoRenderer: set mirror: true");
            ((SurfaceViewRenderer) videoSink).setMirror(true);
        }
    }

    @Override
    public final void close() {
        Logger.info(logPrefix() + "close");
        MediaStreamTrack track = this.track;
        // The track is disabled first, so no frames reach sinks while the sources below are
        // released.
        if (track != null) {
            track.setEnabled(false);
        }
        // 1: camera or custom source
        if (this.videoSourceType == 1) {
            // This stream is removed from camera listeners even when a custom source is in use.
            CameraManager.getInstance(this.context).cameraListeners.remove(this);
            CustomVideoSource customSource = this.customSource;
            if (customSource != null) {
                Logger.info("CustomVideoSource: stop");
                CustomCapturerAndroid capturer = customSource.capturer;
                if (capturer != null) {
                    capturer.stopCapture();
                }
                // The custom capturer is stopped on every close, and the count drops by one but
                // never below zero. For example, 3 becomes 2, and 1 or 0 becomes 0.
                int useCount = customSource.useCount;
                if (useCount > 1) {
                    customSource.useCount = useCount - 1;
                } else {
                    customSource.useCount = 0;
                }
            } else {
                CameraManager cameraManager = CameraManager.getInstance(this.context);
                // Takes the same lock as createVideoTrack, so counting and disposal from two
                // streams cannot interleave.
                synchronized (cameraManager) {
                    Logger.info("VoxCameraManager: releaseCameraVideoSource");
                    int useCount = cameraManager.useCount;
                    if (useCount == 0) {
                        Logger.info("VoxCameraManager: camera is not used");
                    } else {
                        String message;
                        // For the last user, the camera is stopped and its capturer disposed when
                        // cameraState is not 0, then the shared source is disposed and the count
                        // reset. For example, a count of 2 becomes 1 and everything stays alive,
                        // while a count of 1 tears everything down.
                        if (useCount == 1) {
                            if (cameraManager.cameraState != 0) {
                                cameraManager.stopCamera();
                                Logger.info("VoxCameraManager: releaseCamera");
                                VideoCapturer capturer = cameraManager.capturer;
                                if (capturer != null) {
                                    capturer.dispose();
                                    cameraManager.capturer = null;
                                }
                                Logger.info("VoxCameraManager: releaseCamera: done");
                            }
                            VideoSource videoSource = cameraManager.videoSource;
                            if (videoSource != null) {
                                videoSource.dispose();
                                cameraManager.videoSource = null;
                            }
                            cameraManager.useCount = 0;
                            message = "VoxCameraManager: camera video source is disposed";
                        } else {
                            cameraManager.useCount = useCount - 1;
                            message = "VoxCameraManager: do not dispose camera video source as it is used by another pc";
                        }
                        Logger.info(message);
                    }
                }
            }
        }
        // 2: screen sharing
        if (this.videoSourceType == 2) {
            // Screen capture is not counted, so closing any screen-sharing stream releases the
            // capturer, texture helper and source held by the screen capture manager.
            ScreenCaptureManager screenCaptureManager = ScreenCaptureManager.getInstance();
            try {
                ScreenCapturerAndroid capturer = screenCaptureManager.capturer;
                if (capturer != null) {
                    capturer.stopCapture();
                    screenCaptureManager.capturer.dispose();
                    screenCaptureManager.capturer = null;
                }
                SurfaceTextureHelper helper = screenCaptureManager.surfaceTextureHelper;
                if (helper != null) {
                    helper.dispose();
                    screenCaptureManager.surfaceTextureHelper = null;
                }
                VideoSource videoSource = screenCaptureManager.videoSource;
                if (videoSource != null) {
                    videoSource.dispose();
                    screenCaptureManager.videoSource = null;
                }
            } catch (RuntimeException e) {
                Logger.warning("VoxScreenCapturer: stopCapture: already stopped");
            }
        }
        // Base cleanup runs last, after the sources have been released.
        super.close();
    }

    public final void createVideoTrack(String id, boolean screenSharing, PeerConnectionFactory factory) {
        // A null or empty id is replaced by a random UUID string.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
        }
        VideoSource source = null;
        if (screenSharing) {
            Logger.info("VideoStream: createVideoTrack: creating track for screen sharing");
            ScreenCaptureManager screenCaptureManager = ScreenCaptureManager.getInstance();
            EglBase eglBase = this.eglBase;
            // The screen source is created with the screencast flag set and stored on the manager
            // before the null check. A null source leaves source null, so no track is made.
            if ((screenCaptureManager.videoSource = factory.createVideoSource(true)) == null) {
                Logger.warning("VoxScreenCapturer: getScreenSharingVideoSource: video source is null");
            } else {
                // A new texture helper is created on every screen-sharing call, from this stream's
                // EGL context.
                SurfaceTextureHelper helper = screenCaptureManager.surfaceTextureHelper = SurfaceTextureHelper.create("SharingThread", eglBase.getEglBaseContext());
                ScreenCapturerAndroid capturer = screenCaptureManager.capturer;
                // If the manager has no capturer yet, nothing is initialised or started, but the
                // source is still used for the track.
                if (capturer != null) {
                    capturer.initialize(helper, screenCaptureManager.context, screenCaptureManager.videoSource.getCapturerObserver());
                }
                try {
                    ScreenCapturerAndroid startedCapturer = screenCaptureManager.capturer;
                    if (startedCapturer != null) {
                        // A second start throws IllegalStateException, which is logged and
                        // ignored.
                        startedCapturer.startCapture(720, 1280, 0);
                    }
                } catch (IllegalStateException e) {
                    Logger.warning("VoxScreenCapturer: startCapture: already started");
                }
                source = screenCaptureManager.videoSource;
            }
        } else if (this.customSource == null) {
            Logger.info("VideoStream: custom video source is not set, using camera");
            CameraManager cameraManager = CameraManager.getInstance(this.context);
            EglBase eglBase = this.eglBase;
            synchronized (cameraManager) {
                // The camera texture helper is created once and reused by later streams.
                if (cameraManager.surfaceTextureHelper == null) {
                    cameraManager.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
                }
                // A new camera capturer is created and stored on every call, even when the
                // existing source is reused below.
                CameraVideoCapturer capturer = cameraManager.capturer = cameraManager.createCameraCapturer();
                // The first user creates the source, initialises the new capturer against it, sets
                // cameraState to 1, starts the camera and takes the first count.
                if (cameraManager.videoSource == null && capturer != null) {
                    Logger.info("VoxCameraManager: getCameraVideoSource: creating video source");
                    VideoSource cameraSource = factory.createVideoSource(false);
                    cameraManager.videoSource = cameraSource;
                    // If the factory returns null, useCount is not raised and no track is created.
                    if (cameraSource == null) {
                        Logger.warning("VoxCameraManager: getCameraVideoSource: camera video source is null");
                    } else {
                        cameraManager.cameraState = 1;
                        cameraManager.capturer.initialize(cameraManager.surfaceTextureHelper, cameraManager.context, cameraSource.getCapturerObserver());
                        cameraManager.startCamera();
                        cameraManager.useCount++;
                        source = cameraManager.videoSource;
                    }
                } else {
                    // Later users share the existing source: a camera in state 4 is restarted,
                    // then the count rises. For example, a second stream moves useCount from 1 to
                    // 2, so the first close keeps the camera running. If no source exists and the
                    // capturer came back null, the count still rises while source stays null.
                    if (cameraManager.cameraState == 4) {
                        Logger.info("VoxCameraManager: getCameraVideoSource: camera state == CAMERA_STATE_STOPPED");
                        cameraManager.startCamera();
                    }
                    cameraManager.useCount++;
                    source = cameraManager.videoSource;
                }
            }
        } else {
            Logger.info("VideoStream: custom video source: " + this.customSource);
            CustomVideoSource customSource = this.customSource;
            EglBase eglBase = this.eglBase;
            Context context = this.context;
            Logger.info("CustomVideoSource: getVideoSource");
            // The helper and video source are created once and kept. The capturer must be set, and
            // it is initialised and started on every call, with the count rising by one each time.
            if (customSource.surfaceTextureHelper == null) {
                customSource.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
            }
            if (customSource.videoSource == null) {
                customSource.videoSource = factory.createVideoSource(false);
            }
            SurfaceTextureHelper helper = customSource.surfaceTextureHelper;
            CapturerObserver capturerObserver = customSource.videoSource.getCapturerObserver();
            CustomCapturerAndroid capturer = customSource.capturer;
            capturer.initialize(helper, context, capturerObserver);
            capturer.startCapture(0, 0, 0);
            customSource.useCount++;
            source = customSource.videoSource;
        }
        // Without a source, any earlier track is kept, and trackId is then taken from whatever
        // track is present.
        if (source != null) {
            this.track = factory.createVideoTrack(id, source);
        } else {
            Logger.error("VideoStream: createVideoTrack: failed to create a video track due to video source is null");
        }
        MediaStreamTrack track = this.track;
        if (track != null) {
            this.trackId = track.id();
        }
    }
}
