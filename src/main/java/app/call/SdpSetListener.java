/*
 * Callback pair for the result of applying an SDP: success with no value, or failure with an error
 * string.
 */
package app.call;

public interface SdpSetListener {
    void onSetFailure(String str);

    void onSetSuccess();
}
