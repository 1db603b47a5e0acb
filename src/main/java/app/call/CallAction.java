/*
 * Base for call operations that the owning CallSession runs one at a time: the session moves the
 * next queued action into activeAction and calls execute. A subclass calls prepare once it really
 * changes something, and it must finally call finish. finish reports the outcome on the call
 * executor and hands control back to the session's queue. The timer task armed by prepare limits
 * how long the action may wait.
 */
package app.call;

import app.dispatch2.DispatchTask;
import callevents.CallEventListener;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.webrtc.SessionDescription;

/**
 * An operation on a call that runs one at a time from the call's queue. execute starts it,
 * handleEvent takes the gateway's reply, cancel runs when renegotiation is needed, and apply
 * undoes a started action that fails. finish(0) reports success to the listener, any other
 * code reports that CallError code.
 */
public abstract class CallAction {
    /** How long a started action may wait for the gateway before it finishes with code 9. */
    public static final long TIMEOUT_MS = 20000L;

    public final CallSession call;
    public final CallEventListener listener;
    public SessionDescription sdp;
    public boolean started;
    public boolean finished;
    /**
     * Set by prepare and cleared by finish; null means no timeout is pending.
     */
    public TimeoutTask timeout;

    public CallAction(CallSession call, CallEventListener listener) {
        this.call = call;
        this.listener = listener;
    }

    public abstract void execute();

    public abstract void apply();

    public abstract void cancel();

    public abstract String describe();

    public abstract void handleEvent(RpcMessage message);

    /**
     * Marks the action as started (so a failure undoes it) and arms its timeout.
     */
    public final void prepare() {
        this.started = true;
        this.timeout = new TimeoutTask(0, this);
        this.call.timer.schedule(this.timeout, TIMEOUT_MS);
    }

    /**
     * Ends the action once: undoes it on failure if it had started, reports the code, and runs the
     * next queued action.
     */
    public final void finish(int code) {
        // A second call, from any path, returns here, so the listener hears one outcome and the
        // queue moves on once.
        if (this.finished) {
            return;
        }
        this.finished = true;
        Logger.info(this.call.logPrefix() + getClass().getSimpleName() + ": " + describe() + " finished with code " + code);
        if (this.timeout != null) {
            this.timeout.cancel();
            this.timeout = null;
        }
        // Only a started action is undone: one rejected by its checks before prepare changed
        // nothing, so apply is skipped.
        if (code != 0 && this.started) {
            apply();
        }
        if (code == 0) {
            this.call.executor.execute(new DispatchTask(1, this));
        } else {
            this.call.executor.execute(new com.melbevex.sdk.internal.DispatchTask(code, 5, this));
        }
        // Only the active action releases the slot; an action that finishes while it is not active
        // leaves activeAction as it is and starts nothing.
        if (this.call.activeAction == this) {
            this.call.activeAction = null;
            this.call.processPendingActions(false);
        }
    }

    public String toString() {
        return getClass().getSimpleName();
    }
}
