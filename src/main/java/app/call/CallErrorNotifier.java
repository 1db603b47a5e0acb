/*
 * Runnable that reports one fixed error to a listener, chosen by kind: kind 0 reports code 2
 * saying video is disabled, and any other kind reports code 3 saying hold is not supported for a
 * conference call. A null listener means nothing is reported.
 */
package app.call;

import callevents.CallError;
import callevents.CallEventListener;

public final class CallErrorNotifier implements Runnable {
    public final int kind;
    public final CallEventListener callback;

    public CallErrorNotifier(CallEventListener callEventListener, int i) {
        this.kind = i;
        this.callback = callEventListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only kind 0 is told apart; every other value, negatives included, takes the hold branch.
        switch (this.kind) {
            case 0:
                CallEventListener callEventListener = this.callback;
                if (callEventListener != null) {
                    callEventListener.onError(new CallError(2, "Video functionality is disabled"));
                    return;
                }
                return;
            default:
                CallEventListener callEventListener2 = this.callback;
                if (callEventListener2 != null) {
                    callEventListener2.onError(new CallError(3, "Hold is not supported for conference call"));
                    return;
                }
                return;
        }
    }
}
