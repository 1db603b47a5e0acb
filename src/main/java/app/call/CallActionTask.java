/*
 * A Runnable with two steps for the receive-video action. Kind 1 checks the call first: a held
 * call finishes with 5, a reconnecting call (state 4) with 8, and a call already receiving video
 * with 1. Otherwise it calls prepare, sets hold and receiveVideo, and applies the new video state
 * through the wrapper. Kind 0 submits the offer step to the wrapper.
 */
package app.call;

import com.melbevex.sdk.internal.Logger;

import dispatch.DispatchHandler;

/**
 * Steps of the receive-video action (CallActionHold mode 1). Kind 1 starts it: turns receive
 * video on and renegotiates; kind 0 creates its offer once renegotiation is needed.
 */
public final class CallActionTask implements Runnable {
    public final CallActionHold action;
    public final int kind;

    public CallActionTask(CallAction action, int kind) {
        this.action = (CallActionHold) action;
        this.kind = kind;
    }

    @Override
    public final void run() {
        CallSession call = this.action.call;
        switch (this.kind) {
            case 0:
                call.wrapper.submit(new DispatchHandler(19, this.action), null, false);
                return;
            default:
                if (call.wrapper.held) {
                    this.action.finish(5);
                    return;
                }
                if (call.state == 4) {
                    Logger.warning(call.logPrefix() + "CallActionReceiveVideo: failed due to the call is reconnecting");
                    this.action.finish(8);
                    return;
                }
                if (call.videoParams.receiveVideo) {
                    this.action.finish(1);
                    return;
                }
                // prepare runs before any change, so a later failure undoes the change through
                // apply and the timeout covers the renegotiation that follows.
                this.action.prepare();
                this.action.hold = true;
                call.videoParams.receiveVideo = true;
                call.wrapper.applyVideoState(false, call.videoParams);
                return;
        }
    }
}
