/*
 * Marks itself as video when built, so the audio mute never touches it.
 */
package app.call;

/**
 * A video track received from an endpoint.
 */
public final class RemoteVideoTrack extends StreamTrack {
    public RemoteVideoTrack() {
        this.isVideo = true;
    }
}
