/*
 * Base of the sent and received tracks: isVideo decides whether the audio mute applies. close
 * disposes the track once and leaves it null, so a second close does nothing.
 */
package app.call;

import com.melbevex.webrtc.MediaStreamTrack;

/**
 * A media track a peer connection sends or receives.
 */
public abstract class PeerStateBase {
    public MediaStreamTrack track;
    public boolean isVideo;

    /** Mutes or unmutes an audio track; video tracks are left alone. */
    public void setSendAudio(boolean enable) {
        if (!this.isVideo && this.track != null) {
            this.track.setEnabled(enable);
        }
    }

    public void close() {
        if (this.track != null) {
            this.track.dispose();
            this.track = null;
        }
    }
}
