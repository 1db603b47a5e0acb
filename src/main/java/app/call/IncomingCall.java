/*
 * Answers or rejects a call that arrived from the gateway. answer moves state from 1 to 2, builds
 * the peer connection wrapper, adds local audio and sets the stored remote offer, after which a
 * DispatchHelper continues toward sendAnswer. reject sends rejectCall and ends the call locally,
 * and fail is reject with no headers.
 */
package app.call;

import app.bridge.DispatchHelper;
import com.melbevex.sdk.internal.CallContext;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.AcceptCallRequest;
import com.melbevex.sdk.internal.proto.RejectCallRequest;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.SessionDescription;

import common.MediaHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * An incoming call: it waits in state 1 until answered (remote offer set, answer created, set
 * and sent as acceptCall) or rejected.
 */
public final class IncomingCall extends CallSession {
    public boolean legacy;
    public Map answerHeaders = new HashMap();

    public IncomingCall(CallContext context, String callId, MediaHolder media, boolean conference) {
        super(context, callId, media, conference);
    }

    /** Starts the answer with the chosen video and headers. */
    public final void answer(boolean sendVideo, boolean receiveVideo, Map headers) {
        // Any state other than 1 is refused with a log, so a second answer does nothing.
        if (this.state != 1) {
            Logger.error(logPrefix() + "answer: the call is already answered or ended");
            return;
        }
        // Set before the asynchronous steps start, so repeated calls are refused at once.
        this.state = 2;
        this.answerStartTime = System.currentTimeMillis();
        // Null becomes an empty map, so sendAnswer always sends a headers parameter.
        this.answerHeaders = headers != null ? headers : new HashMap();
        this.context.audioManager.handler.post(new com.melbevex.sdk.internal.CallActionTask(this.context, true, 0));
        this.videoParams.sendVideo = sendVideo;
        this.videoParams.receiveVideo = receiveVideo;
        PeerConnection peerConnection = this.context.createPeerConnection(this);
        this.wrapper = new PeerConnectionWrapper(this.callId, peerConnection, this, this.videoParams, this.mediaOptions, this.executor);
        // Local audio is added before the remote offer is set, so the answer created afterwards
        // carries the audio track.
        this.wrapper.addLocalAudio(this.context.peerConnectionFactory, this.audioConstraints);
        this.wrapper.setRemoteDescription(this.sdp, new DispatchHelper(14, this, null, false));
    }

    /** Sends the local answer to the gateway. */
    public final void sendAnswer(SessionDescription answer) {
        AcceptCallRequest request = new AcceptCallRequest();
        request.name = "acceptCall";
        // Parameters go in a fixed order: call id, headers, then the answer's SDP text.
        request.params.add(this.callId);
        request.params.add(this.answerHeaders);
        request.params.add(answer.description);
        this.signaling.send(request);
    }

    /** Rejects (or declines) the call before it is answered. */
    public final void reject(Map headers) {
        RejectCallRequest request = new RejectCallRequest();
        request.name = "rejectCall";
        request.params.add(this.callId);
        // Sends the call id, TRUE and the headers, with null headers becoming an empty map; the
        // call is then ended locally, with no check of its state.
        request.params.add(Boolean.TRUE);
        request.params.add(headers != null ? headers : new HashMap());
        this.signaling.send(request);
        terminate(headers, false, false);
    }

    /** The answer could not be set up: the call is rejected and ends. */
    public final void fail() {
        Logger.error(logPrefix() + "CallIn: start failed");
        reject(null);
    }
}
