/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * device's cameras, their facing and capture formats, and capturers for them.
 */
package com.melbevex.webrtc;

import java.util.List;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
