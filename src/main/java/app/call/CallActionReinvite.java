/*
 * Represents a reinvite request with the audio and video flags it was created with. execute hands
 * the work to the call executor as a DispatchTask, an answer is passed on as an SdkTask, and a
 * rejected reinvite puts a copy of the request back on call.pendingActions. apply, cancel and
 * describe do nothing.
 */
package app.call;

import app.dispatch2.DispatchTask;
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent;
import com.melbevex.sdk.internal.proto.HandleRejectReinviteEvent;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.webrtc.SessionDescription;

import io.appmetrica.analytics.impl.SdkTask;

public final class CallActionReinvite extends CallAction
{
    public final boolean audioEnabled;
    public final CallSession call;
    public final boolean videoEnabled;

    /**
     * No event poster is given to the base class, unlike the hold and send-video actions.
     */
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
    public final void handleEvent( RpcMessage e )
    {
        // A HandleRejectReinviteEvent queues a fresh reinvite with the same audio and video flags before
        // finishing with code 7. The request stays pending instead of being dropped.
        if( e instanceof AnswerSessionDescriptionEvent )
            call.executor.execute( new SdkTask( this, 8, e ) );
        if( e instanceof HandleRejectReinviteEvent )
        {
            call.pendingActions.add( new CallActionReinvite( call, audioEnabled, videoEnabled ) );
            finish( 7 );
        }
    }
}
