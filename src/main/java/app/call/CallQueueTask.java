/*
 * Runnable that queues one flag-driven action on a call session and then starts processing of the
 * pending actions. Kind 0 queues a send-video action and any other kind queues a hold action, with
 * the flag passed into whichever action is built.
 */
package app.call;

import app.bridge.DispatchHelper;
import app.bridge2.CallEventPoster;
import callevents.CallEventListener;

public final class CallQueueTask implements Runnable {
    public final boolean flag;
    public final int kind;
    public final CallSession call;
    public final CallEventListener callback;

    public CallQueueTask(CallSession callSession, boolean z, CallEventListener callEventListener, int i) {
        this.kind = i;
        this.call = callSession;
        this.flag = z;
        this.callback = callEventListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CallSession callSession = this.call;
                // The flag reaches the action twice, as a boolean and as 0 or 1, so true gives
                // (true, 1) and false gives (false, 0).
                int flagValue = this.flag ? 1 : 0;
                callSession.pendingActions.add(new CallActionSendVideo(callSession, flagValue != 0, flagValue, (DispatchHelper) this.callback));
                callSession.processPendingActions(false);
                return;
            default:
                CallSession callSession2 = this.call;
                callSession2.pendingActions.add(new CallActionHold(callSession2, this.flag, (CallEventPoster) this.callback));
                callSession2.processPendingActions(false);
                return;
        }
    }
}
