/*
 * The constructor chosen sets the behaviour: the first takes any kind and no SDP, while the second
 * always uses kind 20 and keeps the SDP to send. Both callbacks branch on kind and reach the
 * action or the call through helper.secondary, so its type must match the kind.
 */
package call;

import app.bridge.DispatchHelper;
import app.call.CallAction;
import app.call.IncomingCall;
import app.call.SdpSetListener;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.SessionDescription;

import dispatch.DispatchHandler;

/**
 * The last SDP step of an action. Kinds 8 and 9 (hold, receive video): the answer is set, so the
 * action finishes. Kind 20: an incoming call's answer is set, so it goes to the gateway.
 */
public final class LocalDescriptionObserver implements SdpSetListener {
    public final int kind;
    public final DispatchHelper helper;
    public final SessionDescription sdp;

    public LocalDescriptionObserver(int kind, DispatchHelper helper) {
        this.kind = kind;
        this.helper = helper;
        this.sdp = null;
    }

    public LocalDescriptionObserver(DispatchHandler handler, SessionDescription sdp) {
        this.kind = 20;
        // The handler's target must be a DispatchHelper, or construction fails with
        // ClassCastException.
        this.helper = (DispatchHelper) handler.getTarget();
        this.sdp = sdp;
    }

    @Override
    public final void onSetSuccess() {
        // Any kind other than 20, not only 8 and 9, takes the action path and finishes it with
        // code 0.
        if (this.kind == 20) {
            IncomingCall call = (IncomingCall) this.helper.secondary;
            Logger.info(call.logPrefix() + "CallIn: start: local description is set");
            call.sendAnswer(this.sdp);
            return;
        }
        ((CallAction) this.helper.secondary).finish(0);
    }

    @Override
    public final void onSetFailure(String error) {
        // A kind 20 failure fails the incoming call. Any other kind logs the error and finishes
        // the action with code 4, where success uses 0.
        if (this.kind == 20) {
            ((IncomingCall) this.helper.secondary).fail();
            return;
        }
        Logger.error(((CallAction) this.helper.secondary).call.logPrefix() + "set remote description failed: " + error);
        ((CallAction) this.helper.secondary).finish(4);
    }
}
