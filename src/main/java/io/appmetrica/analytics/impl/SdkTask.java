/*
 * A tagged Runnable in which kind decides what run does with target and value. Each kind casts
 * those two fields to its own types, so a mismatched pair fails with ClassCastException when the
 * task runs. For kind 8 the task registers itself as the SdpSetListener of both description calls,
 * so onSetSuccess runs twice and localSet tells the first run from the second.
 */
package io.appmetrica.analytics.impl;

import app.api.PeerEvent;
import app.channel.EventSink;
import app.call.CallAction;
import app.call.CallSession;
import app.call.CallStateTask;
import app.call.PeerConnectionWrapper;
import app.call.SdpSetListener;
import app.events.IceCompletedEvent;
import app.events.IceTimeoutEvent;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent;
import com.melbevex.webrtc.IceCandidate;
import com.melbevex.webrtc.PeerConnection;

import layout.LayoutEntry;
import layoutinfo.LayoutState;
import plugin.LogEventEmitter;

/**
 * The SDK's multi-kind Runnable. Kind 4: a map goes out on the log stream's sink, if it is still
 * listened to. Kind 8: a re-INVITE was accepted; the action's offer is set as
 * local description, then the answer as remote, and the action finishes (4 on a failure).
 * Kind 14: a peer connection event for the call that owns the wrapper. Kind 28: a window layout
 * state goes to the entry's consumer.
 */
public final class SdkTask implements Runnable, SdpSetListener {
    public final Object target;
    public final int kind;
    public final Object value;
    /**
     * False until the local description succeeds; nothing resets it, so one task serves a single
     * offer and answer exchange.
     */
    public boolean localSet;

    public SdkTask(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                EventSink sink = ((LogEventEmitter) this.target).eventSink;
                // A null sink means nobody listens (onCancel cleared it, or it was never set), and
                // the value is dropped rather than kept.
                if (sink != null) {
                    sink.success(this.value);
                }
                return;
            }
            case 8: {
                CallAction action = (CallAction) this.target;
                // Only the local step starts here; the remote answer is set from onSetSuccess once
                // this step succeeds, so the offer always goes in before the answer.
                action.call.wrapper.setLocalDescription(action.sdp, this);
                return;
            }
            case 14: {
                PeerConnectionWrapper wrapper = (PeerConnectionWrapper) this.target;
                CallSession call = (CallSession) wrapper.listener;
                PeerEvent event = (PeerEvent) this.value;
                // A wrapper with no listener has no call to deliver to, so the event is dropped.
                if (call == null) {
                    return;
                }
                if (event.value instanceof IceCandidate) {
                    // The candidate is added to pendingCandidates before CallStateTask is
                    // submitted, so that task can already find it there.
                    call.pendingCandidates.add((IceCandidate) event.value);
                    call.executor.execute(new CallStateTask(call, 0));
                } else if (event.value instanceof PeerConnection.IceConnectionState) {
                    PeerConnection.IceConnectionState state = (PeerConnection.IceConnectionState) event.value;
                    Logger.info(wrapper.logPrefix() + "onIceConnectionChange: " + state);
                    // Recorded for every state, including states that no branch below acts on,
                    // such as CHECKING or DISCONNECTED.
                    call.iceState = state;
                    // CONNECTED and COMPLETED both count as reconnected, so a move from CONNECTED
                    // to COMPLETED notifies the reconnector twice; only COMPLETED also queues an
                    // IceCompletedEvent.
                    if (state == PeerConnection.IceConnectionState.COMPLETED || state == PeerConnection.IceConnectionState.CONNECTED) {
                        // The reconnector's state is set before notifyReconnected, so the new
                        // state is already stored when it is notified.
                        if (call.reconnector != null) {
                            call.reconnector.iceState = state;
                            call.reconnector.notifyReconnected();
                        }
                        if (state == PeerConnection.IceConnectionState.COMPLETED) {
                            call.eventQueue.enqueue(new IceCompletedEvent(call));
                        }
                    } else if (state == PeerConnection.IceConnectionState.FAILED) {
                        // FAILED is reported as an IceTimeoutEvent; DISCONNECTED, CLOSED and the
                        // other states queue nothing.
                        call.eventQueue.enqueue(new IceTimeoutEvent(call));
                    }
                }
                return;
            }
            case 28:
                ((LayoutEntry) this.target).consumer.accept((LayoutState) this.value);
                return;
            default:
                // A kind other than 4, 8, 14 or 28 cannot be handled, so run fails at once instead
                // of doing nothing.
                throw new IllegalStateException("SdkTask: unknown kind " + this.kind);
        }
    }

    @Override
    public final void onSetSuccess() {
        CallAction action = (CallAction) this.target;
        // The first success belongs to the local offer: it sets localSet and starts the remote
        // answer with this same task as listener. value must be an AnswerSessionDescriptionEvent
        // for that cast to succeed. The second success finds localSet true and falls through to
        // finishing.
        if (!this.localSet) {
            this.localSet = true;
            action.call.wrapper.setRemoteDescription(((AnswerSessionDescriptionEvent) this.value).answerSessionDescription(), this);
            return;
        }
        // an ICE restart re-INVITE (its X-ICE-Restart flag) lets the call reconnector report
        if (action instanceof app.call.CallActionReinvite && ((app.call.CallActionReinvite) action).videoEnabled) {
            action.call.completeIceRestart(true);
        }
        // 0 marks success, and onSetFailure uses 4; if the local set fails, the remote set is
        // never tried.
        action.finish(0);
    }

    @Override
    public final void onSetFailure(String error) {
        // Reached by a failure of either the local or the remote step; localSet tells which one
        // failed.
        Logger.error(((CallAction) this.target).call.logPrefix() + "re-INVITE answer: set description failed: " + error);
        ((CallAction) this.target).finish(4);
    }
}
