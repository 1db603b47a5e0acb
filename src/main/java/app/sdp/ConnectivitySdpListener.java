/*
 * Both SDP-set callbacks are moved onto the gateway connection's executor, so their work never
 * runs on the thread that reported the result.
 */
package app.sdp;

import app.bridge.DispatchHelper;
import app.bridge.PlaybackController;
import app.call.SdpSetListener;
import app.conference.ConfTask;
import app.gateway.ConnectivityState;
import app.gateway.MessageTask;
import com.melbevex.webrtc.SessionDescription;

import java.util.concurrent.Executor;

/**
 * The connectivity check's local description: setting it sends __confirmPC (ConfTask kind 3), a
 * failure fails the connection (MessageTask kind 2). Both run on the gateway connection's executor.
 */
public final class ConnectivitySdpListener implements SdpSetListener {
    /**
     * Set message and sdp before success is reported, because the confirm task receives whatever
     * values they hold at that moment.
     */
    public String message;
    public SessionDescription sdp;
    /**
     * The check's answer observer, whose secondary leads to the ConnectivityState.
     */
    public Object dispatchHelper;

    @Override
    public void onSetFailure(String error) {
        executor().execute(new MessageTask(this, 2, error));
    }

    @Override
    public void onSetSuccess() {
        executor().execute(new ConfTask(this, message, sdp));
    }

    private Executor executor() {
        // The executor is found afresh on each callback through dispatchHelper, its secondary and
        // the state's connection. dispatchHelper must be set beforehand, or this chain of casts
        // fails.
        PlaybackController controller = (PlaybackController) ((DispatchHelper) dispatchHelper).secondary;
        return ((ConnectivityState) controller.target).connection.executor;
    }
}
