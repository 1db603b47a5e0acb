/*
 * Carries out one call-session step, chosen by an integer action code fixed at construction, and
 * is run on an executor. The steps are: flushing buffered ICE candidates as a "sendSIPInfo" RPC,
 * cancelling ICE collection, applying the SDP offer and answer, terminating, restarting ICE,
 * adding ICE candidates, and entering or leaving the reconnecting state. All of them read and
 * change fields of the shared CallSession. Action 7 moves the call into state 4 and then queues
 * action 8 on SdkExecutors.callExecutor, so the CallReconnectingEvent is posted only after the
 * state change.
 */
package app.call;

import app.events.CallReconnectedEvent;
import app.events.CallReconnectingEvent;
import app.dispatch2.DispatchTask;
import app.util.LogUtils;
import app.util.SdkExecutors;
import com.melbevex.sdk.internal.proto.SendSipInfoRequest;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.IceCandidate;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;

/**
 * One task class serves every call step, so the meaning of each action value is defined only by
 * the switch in run().
 */
public final class CallStateTask implements Runnable {

    public final int action;
    public final CallSession call;

    public CallStateTask(CallSession call, int action) {
        this.action = action;
        this.call = call;
    }

    @Override
    public final void run() {
        // Any code outside 0 to 7, including the 8 queued by action 7, falls through to the
        // default case, which posts CallReconnectingEvent.
        switch (action) {
            case 0:
                CallSession call = this.call;
                CopyOnWriteArrayList<IceCandidate> pendingCandidates = call.pendingCandidates;
                // Candidates are sent only when some are buffered and SIP INFO is allowed;
                // otherwise they stay queued for a later run of action 0.
                if (!pendingCandidates.isEmpty() && call.sipInfoAllowed) {
                    RpcMessage sendSipInfoRequest = new SendSipInfoRequest();
                    sendSipInfoRequest.name = "sendSIPInfo";
                    sendSipInfoRequest.params.add(call.callId);
                    sendSipInfoRequest.params.add("melbevex");
                    sendSipInfoRequest.params.add("sdpfrag");
                    // Each candidate becomes a pair of its m-line index and its SDP prefixed with
                    // "a=", so a candidate with index 0 and sdp "candidate:1 ..." is encoded as
                    // [0,"a=candidate:1 ..."].
                    JSONArray jSONArray = new JSONArray();
                    for (IceCandidate iceCandidate : pendingCandidates) {
                        JSONArray jSONArray2 = new JSONArray();
                        jSONArray2.put(iceCandidate.sdpMLineIndex);
                        jSONArray2.put("a=" + iceCandidate.sdp);
                        jSONArray.put(jSONArray2);
                    }
                    sendSipInfoRequest.params.add(jSONArray.toString());
                    sendSipInfoRequest.params.add(new LinkedHashMap());
                    call.signaling.send(sendSipInfoRequest);
                    // Clearing after the send keeps the next flush from sending the same
                    // candidates again.
                    pendingCandidates.clear();
                    return;
                }
                return;
            case 1:
                StringBuilder sb = new StringBuilder();
                CallSession call2 = this.call;
                LogUtils.logWithPrefix(call2, sb, "Cancel ice collection future");
                Future<?> future = call2.iceCollectionFuture;
                if (future != null) {
                    future.cancel(true);
                    // The field is nulled so a later run of action 1 finds nothing left to cancel.
                    call2.iceCollectionFuture = null;
                    return;
                }
                return;
            case 2:
                CallSession call3 = this.call;
                call3.wrapper.applyDescriptions(call3.offerSdp, call3.answerSdp);
                // Ready is set only after the offer and answer descriptions have been handed to
                // the wrapper.
                call3.stateHolder.setReady(true);
                return;
            case 3:
                this.call.terminate(null, false, true);
                return;
            case 4:
                this.call.restartIce(false);
                return;
            case 5:
                StringBuilder sb2 = new StringBuilder();
                CallSession call4 = this.call;
                LogUtils.logWithPrefix(call4, sb2, "connectionReconnected");
                CallReconnector callReconnector = call4.reconnector;
                // With no reconnector, no reconnect is in progress, and a reconnected notification
                // does nothing.
                if (callReconnector != null) {
                    CallSession callSession = callReconnector.call;
                    if (callReconnector.iceRestartRequired) {
                        // A reinvite that is already at the head of pendingActions or already
                        // active means a restart is under way, so a second one is not queued.
                        if ((callSession.pendingActions.isEmpty() ? null : (CallAction) callSession.pendingActions.getFirst()) instanceof CallActionReinvite
                                || (callSession.activeAction instanceof CallActionReinvite)) {
                            StringBuilder sb3 = new StringBuilder();
                            LogUtils.logWithPrefix(callSession, sb3, "call reconnector: ice restart is already scheduled");
                            return;
                        }
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append(callSession.logPrefix());
                        sb4.append("call reconnector: schedule ice restart");
                        Logger.info(sb4.toString());
                        callSession.pendingActions.add(new CallActionReinvite(callSession, callSession.mediaEnabled, true));
                        callSession.restartIce(true);
                        return;
                    }
                    if ((callSession instanceof IncomingCall) && callReconnector.reason == 3) {
                        StringBuilder sb5 = new StringBuilder();
                        LogUtils.logWithPrefix(callSession, sb5, "call reconnector: waiting for ice restart");
                        callSession.waitingForIceRestart = true;
                        callReconnector.notifyReconnected();
                        return;
                    }
                    // The call state is restored from the reconnector's reason, the reconnector is
                    // dropped, and only then is CallReconnectedEvent queued.
                    callSession.state = callReconnector.reason;
                    callSession.finishReconnect();
                    callSession.reconnector = null;
                    callSession.eventQueue.enqueue(new CallReconnectedEvent(callSession));
                    return;
                }
                return;
            case 6:
                CallSession call8 = this.call;
                call8.wrapper.addIceCandidates((CopyOnWriteArrayList) call8.iceInfo.candidates);
                return;
            case 7:
                StringBuilder sb6 = new StringBuilder();
                CallSession call9 = this.call;
                LogUtils.logWithPrefix(call9, sb6, "connectionReconnecting");
                int previousState = call9.state;
                // State 4 is the value this case sets below, so a second reconnecting notification
                // during a reconnect is ignored.
                if (previousState == 4) {
                    StringBuilder sb7 = new StringBuilder();
                    LogUtils.logWithPrefix(call9, sb7, "connectionReconnecting: call is already reconnecting");
                    return;
                }
                call9.reconnector =
                        new CallReconnector(call9, previousState, (call9.mediaEnabled || call9 instanceof ConferenceCall) && call9.startTime != 0L, call9.iceState);
                call9.state = 4;
                final ConnectionStats connectionStats = call9.connectionStats;
                connectionStats.executor.execute(new DispatchTask(7, connectionStats));
                Future<?> future2 = call9.reconnectFuture;
                if (future2 != null) {
                    // A pending reconnect future is cancelled without interrupting it, and then
                    // cleared.
                    future2.cancel(false);
                    call9.reconnectFuture = null;
                }
                // Action 8 reaches the default case and posts the reconnecting event after this
                // state change.
                SdkExecutors.callExecutor.execute(new CallStateTask(call9, 8));
                return;
            default:
                CallSession call11 = this.call;
                call11.eventQueue.enqueue(new CallReconnectingEvent(call11));
                return;
        }
    }
}
