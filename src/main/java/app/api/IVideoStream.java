package app.api;

/**
 * A video stream as the events and the plugin see it; VideoStream is the one implementation.
 */
public interface IVideoStream {
}
