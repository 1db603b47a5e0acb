package app.stream;

/**
 * Something that owns a media track.
 */
public interface TrackProvider {
}
