/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): the
 * callbacks of creating and setting a session description.
 */
package com.melbevex.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
