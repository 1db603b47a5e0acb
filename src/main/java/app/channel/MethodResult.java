/*
 * Three ways to end a call: a success value, an error with code and details, or not implemented.
 */
package app.channel;

/** The reply to one method call from the Flutter side: exactly one of these is called, once. */
public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
