/*
 * Runnable that does one of two jobs for a PeerConnectionWrapper, chosen by kind. Kind 0 logs and
 * asks the session listener, if one is set, to renegotiate. Any other kind runs after a camera
 * change and reapplies simulcast encodings to the video sender. It does this only when simulcast
 * and sending video are both on, and only on the transceiver whose mid matches the wrapper's video
 * mid.
 */
package app.call;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.MediaStreamTrack;
import com.melbevex.webrtc.RtpParameters;
import com.melbevex.webrtc.RtpSender;
import com.melbevex.webrtc.RtpTransceiver;

import java.util.List;

import app.util.LogUtils;

public final class RenegotiationTask implements Runnable {
    public final int kind;
    public final PeerConnectionWrapper owner;

    public RenegotiationTask(PeerConnectionWrapper peerConnectionWrapper, int i) {
        this.kind = i;
        this.owner = peerConnectionWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PeerConnectionWrapper peerConnectionWrapper = this.owner;
                Logger.debug(peerConnectionWrapper.logPrefix() + "onRenegotiationNeeded");
                SessionListener sessionListener = peerConnectionWrapper.listener;
                // With no listener the renegotiation request is dropped. The cast expects the
                // listener to be a CallSession.
                if (sessionListener != null) {
                    ((CallSession) sessionListener).renegotiate();
                    return;
                }
                return;
            default:
                StringBuilder sb = new StringBuilder();
                PeerConnectionWrapper peerConnectionWrapper2 = this.owner;
                LogUtils.logWithPrefix(peerConnectionWrapper2, sb, "cameraSettingsChanged");
                VideoParameters videoParameters = peerConnectionWrapper2.videoParameters;
                // Without both simulcast and outgoing video there are no layered encodings to
                // adjust.
                if (!videoParameters.simulcast || !videoParameters.sendVideo) {
                    return;
                }
                for (RtpTransceiver rtpTransceiver : peerConnectionWrapper2.peerConnection.getTransceivers()) {
                    // The mid is null-checked before equals because a transceiver that has not
                    // been negotiated yet can have no mid.
                    if (rtpTransceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                            && rtpTransceiver.getMid() != null && rtpTransceiver.getMid().equals(peerConnectionWrapper2.videoMid)) {
                        RtpSender sender = rtpTransceiver.getSender();
                        if (sender == null) {
                            Logger.warning(peerConnectionWrapper2.logPrefix() + "onCameraSwitchDone: not able to get simulcast settings from sender");
                            return;
                        }
                        RtpParameters parameters = sender.getParameters();
                        List<RtpParameters.Encoding> encodings = parameters.encodings;
                        // configureEncodings gets the configured layer count and the sender's
                        // current encodings. If the list it returns has a different size, the
                        // existing sender cannot take that layout and its parameters are left as
                        // they are.
                        if (SimulcastSettings.configureEncodings(peerConnectionWrapper2.mediaOptions.simulcastCount, encodings).size() != encodings.size()) {
                            LogUtils.logWithPrefix(peerConnectionWrapper2, new StringBuilder(), "onCameraSwitchDone: not able to use existing transceiver due to encoding parameters size");
                            return;
                        }
                        // Writes back the same parameters object read above, so any change made to
                        // its encodings list takes effect on the sender.
                        sender.setParameters(parameters);
                    }
                }
                return;
        }
    }
}
