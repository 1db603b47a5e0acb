package app.call;

/**
 * An audio track received from an endpoint.
 */
public final class RemoteAudioTrack extends StreamTrack {
}
