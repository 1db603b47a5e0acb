/*
 * WebRTC SdpObserver that reports the outcome of setting a session description back through the
 * owning wrapper's executor as a queued task. Which constructor is used fixes kind 0 or 1, and the
 * kind decides which task is queued on failure and on success.
 */
package app.call;

import com.melbevex.webrtc.SdpObserver;
import com.melbevex.webrtc.SessionDescription;

import app.bridge2.DispatchTask;
import app.task.SwitchTask;

public final class SdpResultObserver implements SdpObserver {
    public final SessionDescription description;
    public final int kind;
    public final SdpSetListener listener;
    public final PeerConnectionWrapper owner;

    /**
     * Kind 0 constructor. Only the order of its parameters tells it apart from the kind 1
     * constructor.
     */
    public SdpResultObserver(PeerConnectionWrapper peerConnectionWrapper, SdpSetListener sdpSetListener, SessionDescription sessionDescription) {
        this.kind = 0;
        this.owner = peerConnectionWrapper;
        this.listener = sdpSetListener;
        this.description = sessionDescription;
    }

    /**
     * Kind 1 constructor, which takes the description before the listener.
     */
    public SdpResultObserver(PeerConnectionWrapper peerConnectionWrapper, SessionDescription sessionDescription, SdpSetListener sdpSetListener) {
        this.kind = 1;
        this.owner = peerConnectionWrapper;
        this.description = sessionDescription;
        this.listener = sdpSetListener;
    }

    private void logDescription(SessionDescription sessionDescription) {
    }

    private void logDescriptionSet(SessionDescription sessionDescription) {
    }

    private void logFailure(String str) {
    }

    private void logSuccess(String str) {
    }

    @Override // com.melbevex.webrtc.SdpObserver
    public final void onCreateFailure(String str) {
        int i = this.kind;
    }

    @Override // com.melbevex.webrtc.SdpObserver
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        int i = this.kind;
    }

    @Override // com.melbevex.webrtc.SdpObserver
    public final void onSetFailure(String str) {
        // The failure is not handled inside this callback. The error string, description and
        // listener go into a SwitchTask, with task kind 8 for observer kind 0 and 9 otherwise.
        switch (this.kind) {
            case 0:
                this.owner.executor.execute(new SwitchTask(this, this.description, this.listener, str, 8));
                return;
            default:
                this.owner.executor.execute(new SwitchTask(this, this.description, this.listener, str, 9));
                return;
        }
    }

    @Override // com.melbevex.webrtc.SdpObserver
    public final void onSetSuccess() {
        // Kind 0 passes only the listener to a dispatch task from one package. Kind 1 also passes
        // this observer and the description to a dispatch task from another package, with kind 19.
        switch (this.kind) {
            case 0:
                this.owner.executor.execute(new app.dispatch2.DispatchTask(6, this.listener));
                return;
            default:
                this.owner.executor.execute(new DispatchTask(this, this.description, this.listener, 19));
                return;
        }
    }
}
