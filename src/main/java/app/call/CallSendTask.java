/*
 * Runnable that sends a text payload out of a call, either as an in-call message (kind 0) or as
 * DTMF tones (any other kind). Each branch first checks the session's state. When the call is in
 * the wrong state or a needed object is missing, it only logs an error, without throwing or
 * notifying anyone. Messages go through the session's signaling, while DTMF goes through the first
 * audio sender of the wrapper's peer connection.
 */
package app.call;

import com.melbevex.sdk.internal.proto.SendSipInfoRequest;
import com.melbevex.sdk.internal.proto.MessageEvent;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.DtmfSender;
import com.melbevex.webrtc.MediaStreamTrack;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.RtpSender;

import java.util.Iterator;

public final class CallSendTask implements Runnable {
    public final int kind;
    public final CallSession call;
    public final String payload;

    public CallSendTask(CallSession callSession, String str, int i) {
        this.kind = i;
        this.call = callSession;
        this.payload = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CallSession callSession = this.call;
                int i = callSession.state;
                // States 1 and 5 block sending; every other state, including 3 and 4, lets the
                // message through.
                if (i != 1 && i != 5) {
                    // Use the call's message channel when it is registered, otherwise send a SIP INFO
                    if (!callSession.usesMessageChannel() || callSession.signaling.conferences.get(callSession.callId) == null) {
                        // This path runs when the session does not use the message channel, and
                        // also when it does but the signaling's conference map has no entry for
                        // this call id.
                        callSession.signaling.send(new SendSipInfoRequest(callSession.callId, "application", "zingaya-im", this.payload, null));
                        return;
                    } else {
                        callSession.signaling.sendToCall(callSession.callId, new MessageEvent(this.payload));
                        return;
                    }
                }
                Logger.error(callSession.logPrefix() + "sendMessage: Failed to send info due to the call is not started or is already ended");
                return;
            default:
                CallSession callSession2 = this.call;
                // DTMF is stricter than messaging: only state 3 is accepted, and this log line
                // carries no session prefix.
                if (callSession2.state != 3) {
                    Logger.error("sendDTMF: Failed to send DTMF due to the call is not connected");
                    return;
                }
                // A null wrapper skips the whole block below and ends at the generic failure log,
                // which includes the tones.
                PeerConnectionWrapper peerConnectionWrapper = callSession2.wrapper;
                String str = this.payload;
                if (peerConnectionWrapper != null) {
                    Logger.info(peerConnectionWrapper.logPrefix() + "send DTMF: " + str);
                    PeerConnection peerConnection = peerConnectionWrapper.peerConnection;
                    if (peerConnection != null) {
                        DtmfSender dtmfSender = null;
                        // Senders are scanned in list order, and the first one whose track is
                        // non-null and of audio kind supplies the DTMF sender. Senders without a
                        // track are skipped, so if no sender carries audio, dtmfSender stays null.
                        Iterator<RtpSender> it = peerConnection.getSenders().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                RtpSender next = it.next();
                                MediaStreamTrack track = next.track();
                                if (track != null && track.kind().equals(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                                    dtmfSender = next.dtmf();
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (dtmfSender == null) {
                            StringBuilder message = new StringBuilder();
                            message.append(peerConnectionWrapper.logPrefix());
                            message.append("sendDTMF: not available to send DTMF due to DTMF sender is not created");
                            Logger.error(message.toString());
                            return;
                        } else if (dtmfSender.canInsertDtmf()) {
                            // Under the WebRTC DtmfSender contract, each tone in str plays for 500
                            // ms with a 50 ms gap between tones.
                            if (dtmfSender.insertDtmf(str, 500, 50)) {
                                Logger.debug(peerConnectionWrapper.logPrefix() + "sendDTMF: DTMF is inserted");
                                return;
                            }
                            StringBuilder message = new StringBuilder();
                            message.append(peerConnectionWrapper.logPrefix());
                            message.append("sendDTMF: DTMF is failed to be inserted");
                            Logger.error(message.toString());
                            return;
                        } else {
                            StringBuilder message = new StringBuilder();
                            message.append(peerConnectionWrapper.logPrefix());
                            message.append("sendDTMF: canInsertDtmf failed");
                            Logger.error(message.toString());
                            return;
                        }
                    } else {
                        StringBuilder message = new StringBuilder();
                        message.append(peerConnectionWrapper.logPrefix());
                        message.append("sendDTMF: peer connection is invalid");
                        Logger.error(message.toString());
                        return;
                    }
                }
                Logger.error(callSession2.logPrefix() + "sendDTMF: failed to send DTMF " + str);
                return;
        }
    }
}
