/*
 * Hands over the event sink when listening starts, and signals its release when the listener
 * cancels.
 */
package app.channel;

/** Starts and stops an event stream when the Flutter side listens to it or cancels it. */
public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
}
