package app.call;

import app.dispatch2.DispatchTask;
import com.melbevex.sdk.internal.proto.B_2;
import com.melbevex.sdk.internal.proto.H_2;
import com.melbevex.sdk.internal.proto.n0_2;
import com.melbevex.webrtc.SessionDescription;

import io.appmetrica.analytics.impl.Kn;

public final class CallActionReinvite extends CallAction
{
    public final boolean audioEnabled;
    public final CallSession call;
    public SessionDescription sdp;
    public final boolean videoEnabled;

    public CallActionReinvite( CallSession c, boolean audio, boolean video )
    {
        super( c, null );
        call = c;
        audioEnabled = audio;
        videoEnabled = video;
    }

    @Override
    public final void execute()
    {
        call.executor.execute( new DispatchTask( 4, this ) );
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
    public final void handleEvent( n0_2 e )
    {
        // An H_2 event queues a fresh reinvite with the same audio and video flags before
        // finishing with code 7. The request stays pending instead of being dropped.
        if( e instanceof B_2 )
            call.executor.execute( new Kn( this, 8, e ) );
        if( e instanceof H_2 )
        {
            call.pendingActions.add( new CallActionReinvite( call, audioEnabled, videoEnabled ) );
            finish( 7 );
        }
    }
}
