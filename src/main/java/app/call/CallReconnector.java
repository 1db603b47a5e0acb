/*
 * Tracks one reconnect attempt of a call: the reason it started, whether an ICE restart is needed,
 * and the latest ICE connection state. notifyReconnected completes the reconnect only when both
 * ICE conditions hold. It then restores call.state, detaches itself from the call and enqueues a
 * CallReconnectedEvent.
 */
package app.call;

import app.events.CallReconnectedEvent;
import app.util.LogUtils;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.PeerConnection;

public final class CallReconnector
{
    public final CallSession call;
    public final boolean iceRestartRequired;
    public final int reason;
    public PeerConnection.IceConnectionState iceState;
    public boolean iceRestarted;

    public CallReconnector( CallSession c, int r, boolean restart, PeerConnection.IceConnectionState state )
    {
        call = c;
        Logger.info( call.logPrefix() + "call reconnector: " + LogUtils.reasonName( r ) );
        reason = r;
        iceRestartRequired = restart;
        iceState = state;
    }

    public final void notifyReconnected()
    {
        // Both checks must pass: with a restart required but not yet done, or an ICE state such as
        // CHECKING, it only logs and returns, leaving call.reconnector set.
        final boolean iceRestartOk = !iceRestartRequired || iceRestarted;
        final boolean iceStateOk = iceState == PeerConnection.IceConnectionState.COMPLETED
                || iceState == PeerConnection.IceConnectionState.CONNECTED;
        if( !iceRestartOk || !iceStateOk )
        {
            Logger.info( call.logPrefix() + "call reconnector: ice state: " + iceState + ", ice restart required: "
                    + iceRestartRequired + ", ice restarted: " + iceRestarted );
            return;
        }
        LogUtils.logWithPrefix( call, new StringBuilder(), "call reconnector: notify call reconnected" );
        // The stored reason becomes call.state before finishReconnect runs, and the event is
        // enqueued only after call.reconnector is cleared.
        call.state = reason;
        call.finishReconnect();
        call.reconnector = null;
        call.eventQueue.enqueue( new CallReconnectedEvent( call ) );
    }
}
