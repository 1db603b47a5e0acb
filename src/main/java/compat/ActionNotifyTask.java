/*
 * Listener for the answer to a re-INVITE. onCreateSuccess keeps the created SDP and sets it as the
 * local description with this object as set listener; onSetSuccess then sends the answer and
 * finishes the action. Any create or set failure finishes the action with 4 and sends nothing.
 */
package compat;

import app.call.CallActionSetRemoteSdp;
import app.call.CallSession;
import app.call.SdpCreateListener;
import app.call.SdpSetListener;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.AcceptReInviteRequest;
import com.melbevex.webrtc.SessionDescription;

import dispatch.DispatchHandler;

import java.util.HashMap;

/**
 * Holds a value for its kind. Kind 7 answers a re-INVITE from the gateway (value: the
 * DispatchHandler whose target is the CallActionSetRemoteSdp): the created answer is set as
 * local description, sent as AcceptReInvite, and the action finishes (4 on a failure).
 */
public final class ActionNotifyTask implements SdpCreateListener, SdpSetListener {
    public final int kind;
    public final Object value;
    public SessionDescription answer;

    public ActionNotifyTask(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Every callback resolves the action this way, so value must be a DispatchHandler whose target
     * is a CallActionSetRemoteSdp, or a ClassCastException follows.
     */
    private CallActionSetRemoteSdp action() {
        return (CallActionSetRemoteSdp) ((DispatchHandler) this.value).getTarget();
    }

    @Override
    public final void onCreateSuccess(SessionDescription description) {
        CallActionSetRemoteSdp action = action();
        Logger.debug(action.call.logPrefix() + "CallActionHandleReInvite: local description is created");
        // Kept because onSetSuccess gets no description yet must send this one.
        this.answer = description;
        // Passing this makes onSetSuccess or onSetFailure the next step.
        action.call.wrapper.setLocalDescription(description, this);
    }

    @Override
    public final void onCreateError(String error) {
        CallActionSetRemoteSdp action = action();
        Logger.error(action.call.logPrefix() + "CallActionHandleReInvite: create local description failed: " + error);
        action.finish(4);
    }

    @Override
    public final void onSetSuccess() {
        CallActionSetRemoteSdp action = action();
        CallSession call = action.call;
        AcceptReInviteRequest request = new AcceptReInviteRequest();
        request.name = "AcceptReInvite";
        request.params.add(call.callId);
        // Params follow the ReInvite layout: call id, an empty header map, then the answer's SDP
        // text.
        request.params.add(new HashMap());
        request.params.add(this.answer.description);
        call.signaling.send(request);
        // The action finishes only after the request has been handed to signaling.
        action.finish(0);
    }

    @Override
    public final void onSetFailure(String error) {
        CallActionSetRemoteSdp action = action();
        Logger.error(action.call.logPrefix() + "CallActionHandleReInvite: set local description failed: " + error);
        action.finish(4);
    }
}
