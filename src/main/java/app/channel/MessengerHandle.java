/*
 * Registers a call handler or stream handler under a channel name, and sends calls the other way,
 * with the reply delivered to a MethodResult.
 */
package app.channel;

/** The engine's messenger: named channels between the platform and the Flutter side. */
public interface MessengerHandle {
    void setMethodCallHandler(String channel, MethodCallHandler handler);

    void setStreamHandler(String channel, StreamHandler handler);

    /** A call from the platform to the Flutter side on a method channel. */
    void invokeMethod(String channel, String method, Object arguments, MethodResult result);
}
