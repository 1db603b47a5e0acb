/*
 * Holds a request to start or stop sending video with a given stream type, and remembers the
 * stream type in use when it was built so apply can undo the change. execute defers to
 * SendVideoTask state 0, which sets pending when a reinvite is needed; cancel then resubmits
 * through SendVideoTask state 1, once per pending request.
 */
package app.call;

import app.bridge.DispatchHelper;
import app.bridge.PlaybackController;
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent;
import com.melbevex.sdk.internal.proto.HandleRejectReinviteEvent;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.webrtc.SessionDescription;

public final class CallActionSendVideo extends CallAction
{
    public final CallSession call;
    public final boolean sendVideo;
    public final int streamType;
    // stream type in use before this action, restored by apply()
    public final int mode;
    public boolean pending;

    public CallActionSendVideo( CallSession c, boolean send, int stream, DispatchHelper listener )
    {
        super( c, listener );
        call = c;
        sendVideo = send;
        streamType = stream;
        // Stream types 1 and 2 are kept; any other value, such as 3, is recorded as 0.
        switch( call.videoParams.streamType )
        {
        case 1:
            mode = 1;
            break;
        case 2:
            mode = 2;
            break;
        default:
            mode = 0;
            break;
        }
    }

    @Override
    public final void execute()
    {
        call.executor.execute( new SendVideoTask( this, 0 ) );
    }

    @Override
    public final void apply()
    {
        // Restores the previous parameters: sendVideo is flipped back, so a request to send true
        // leaves false, and the stream type reverts to the captured mode.
        call.videoParams.sendVideo = !sendVideo;
        call.videoParams.streamType = mode;
        call.wrapper.updateMedia( false, call.videoParams );
    }

    @Override
    public final void cancel()
    {
        if( !pending )
            return;
        pending = false;
        call.executor.execute( new SendVideoTask( this, 1 ) );
    }

    @Override
    public final String describe()
    {
        return "send video: " + sendVideo;
    }

    @Override
    public final void handleEvent( RpcMessage e )
    {
        if( e instanceof AnswerSessionDescriptionEvent )
            call.wrapper.setLocalDescription( sdp, new PlaybackController( this, 15, e ) );
        if( e instanceof HandleRejectReinviteEvent )
            finish( 7 );
    }
}
