/*
 * Single callback a channel calls for each incoming method call, together with its reply.
 */
package app.channel;

/** Answers the method calls that arrive on one channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
