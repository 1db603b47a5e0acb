/*
 * Runnable that either reports a call-state error or queues a hold action, chosen by kind. Kinds 0
 * to 2 pick the error from the session's state: state 4 gives code 8 ("reconnecting"), and any
 * other state gives code 3 ("not started or already ended"). Any other kind adds a hold action to
 * the session's pending list and then asks the session to process that list.
 */
package app.call;

import app.bridge2.CallEventPoster;
import callevents.CallError;
import callevents.CallEventListener;

public final class CallErrorTask implements Runnable {
    public final int kind;
    public final CallSession call;
    public final CallEventListener callback;

    public CallErrorTask(CallSession callSession, CallEventListener callEventListener, int i) {
        this.kind = i;
        this.call = callSession;
        this.callback = callEventListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CallSession callSession = this.call;
                CallEventListener callEventListener = this.callback;
                if (callEventListener != null) {
                    // Kind 0 accepts a null listener and then reports nothing, whereas kinds 1 and
                    // 2 call the listener directly.
                    callEventListener.onError(callSession.state == 4 ? new CallError(8, "Call is reconnecting") : new CallError(3, "Call is not started or already ended"));
                    return;
                } else {
                    callSession.getClass();
                    return;
                }
            case 1:
                this.callback.onError(this.call.state == 4 ? new CallError(8, "Call is reconnecting") : new CallError(3, "Call is not started or already ended"));
                return;
            case 2:
                this.callback.onError(this.call.state == 4 ? new CallError(8, "Call is reconnecting") : new CallError(3, "Call is not started or already ended"));
                return;
            default:
                CallSession callSession2 = this.call;
                // The listener is cast to CallEventPoster, so for this kind it must be one or the
                // cast throws.
                callSession2.pendingActions.add(new CallActionHold(callSession2, (CallEventPoster) this.callback));
                callSession2.processPendingActions(false);
                return;
        }
    }
}
