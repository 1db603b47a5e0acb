/*
 * Wraps a remote session description as a call action whose only work is queuing a DispatchTask
 * with code 3 on the call executor; apply, cancel, describe and handleEvent do nothing.
 */
package app.call;

import app.dispatch2.DispatchTask;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.webrtc.SessionDescription;

public final class CallActionSetRemoteSdp extends CallAction
{
    public final CallSession call;
    public final SessionDescription sdp;

    public CallActionSetRemoteSdp( CallSession c, SessionDescription s )
    {
        super( c, null );
        call = c;
        sdp = s;
    }

    @Override
    public final void execute()
    {
        // Nothing in this class reads the stored sdp; execute passes only this action to the task.
        call.executor.execute( new DispatchTask( 3, this ) );
    }

    @Override
    public final void apply()
    {
        // empty
    }

    @Override
    public final void cancel()
    {
        // empty
    }

    @Override
    public final String describe()
    {
        return "";
    }

    @Override
    public final void handleEvent( RpcMessage e )
    {
        // empty
    }
}
