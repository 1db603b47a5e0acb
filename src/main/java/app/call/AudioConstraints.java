/*
 * Holds a mandatory WebRTC audio constraint set that asks for echo cancellation, automatic gain
 * control, high-pass filtering and noise suppression. The set is built once in the constructor,
 * and an enabled flag starts out true.
 */
package app.call;

import com.melbevex.webrtc.MediaConstraints;

public final class AudioConstraints {
    public final MediaConstraints constraints;
    public boolean enabled = true;

    public AudioConstraints() {
        MediaConstraints mediaConstraints = new MediaConstraints();
        this.constraints = mediaConstraints;
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
    }
}
