/*
 * Handles the result of creating a local offer for a call action. On success the offer is stored
 * on the action and sent in a re-INVITE. On failure the action is finished with code 4.
 */
package app.notify;

import app.call.CallAction;
import app.call.CallSession;
import app.call.SdpCreateListener;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.ReInviteRequest;
import com.melbevex.webrtc.SessionDescription;

/**
 * Receives the offer of a hold change (kind 8) or a send-video change (kind 10): keeps it on the
 * action and sends it in a re-INVITE. A failed offer finishes the action with code 4.
 */
public final class ActionNotifyTask implements SdpCreateListener {
    public final int kind;
    public final CallAction action;

    public ActionNotifyTask(int kind, CallAction action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sdp) {
        CallSession call = this.action.call;
        // Stored before sending, so the action holds the offer by the time the answer arrives.
        this.action.sdp = sdp;
        Logger.debug(call.logPrefix() + this.action + ": local description is created");
        // The re-INVITE carries the call's id, the new description and headers built from the call
        // parameters.
        call.signaling.send(new ReInviteRequest(call.callId, sdp, CallSession.buildHeaders(call.callParams(), false)));
    }

    @Override
    public final void onCreateError(String error) {
        Logger.error(this.action.call.logPrefix() + this.action + ": create local description failed: " + error);
        this.action.finish(4);
    }
}
