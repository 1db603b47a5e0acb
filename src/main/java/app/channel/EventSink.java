/*
 * Pushes events, an error, or the end of the stream to the listener of one event stream.
 */
package app.channel;

/** The platform end of an event stream that the Flutter side listens to. */
public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
}
