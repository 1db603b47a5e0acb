/*
 * Callback pair for the result of creating an SDP: the finished description or an error string.
 */
package app.call;

import com.melbevex.webrtc.SessionDescription;

public interface SdpCreateListener {
    void onCreateError(String str);

    void onCreateSuccess(SessionDescription sessionDescription);
}
