package app.bridge;

import app.bridge2.CallHandler;
import app.call.CallAction;
import app.call.CallSession;
import app.call.SdpSetListener;
import app.events.ClientEvent;
import app.gateway.ConnectivityState;
import app.gateway.GatewayConnection;
import com.melbevex.sdk.internal.r_2;
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent;
import com.melbevex.webrtc.MediaConstraints;
import com.melbevex.webrtc.SessionDescription;

/**
 * A target, a kind and a second value, with what each kind does with them. Kind 0: a call's
 * quality-issue events (target: the CallSession) go to its event queue. Kind 15: send video's
 * offer is set as local description, then the answer (secondary: the
 * AnswerSessionDescriptionEvent) as remote, and the action (target) finishes, 4 on a failure.
 * Kind 21: the connectivity check's remote offer (target: the ConnectivityState, secondary: the
 * message name) is set, so its answer is created.
 */
public final class PlaybackController implements SdpSetListener {
    public final Object target;
    public final int kind;
    public final Object secondary;
    public Object delegate;
    public CallHandler callHandler;
    public boolean localSet;

    public PlaybackController(Object target, int kind, Object secondary) {
        this.target = target;
        this.kind = kind;
        this.secondary = secondary;
    }

    /** Kind 0: queues a quality-issue event for the call's listeners. */
    public final void postEvent(ClientEvent event) {
        ((CallSession) this.target).eventQueue.enqueue(event);
    }

    @Override
    public final void onSetSuccess() {
        if (this.kind == 21) {
            ConnectivityState check = (ConnectivityState) this.target;
            r_2.a(check.connection.logPrefix() + "remote sdp is set");
            check.peerConnection.peerConnection.createAnswer(new DispatchHelper(this.secondary, 21, this), new MediaConstraints());
            return;
        }
        CallAction action = (CallAction) this.target;
        if (!this.localSet) {
            this.localSet = true;
            SessionDescription answer = ((AnswerSessionDescriptionEvent) this.secondary).answerSessionDescription();
            action.call.applyRemoteSdp(answer.description);
            action.call.wrapper.setRemoteDescription(answer, this);
            return;
        }
        action.finish(0);
    }

    @Override
    public final void onSetFailure(String error) {
        if (this.kind == 21) {
            ConnectivityState check = (ConnectivityState) this.target;
            r_2.b(check.connection.logPrefix() + "remote sdp set is failed, " + error);
            GatewayConnection.connectionFailed(check.connection, "Connectivity check failed");
            return;
        }
        CallAction action = (CallAction) this.target;
        r_2.b(action.call.logPrefix() + "CallActionSendVideo: set description failed: " + error);
        action.finish(4);
    }
}
