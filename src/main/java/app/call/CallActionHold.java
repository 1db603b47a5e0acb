/*
 * Carries out a hold request, or in mode 1 a variant built without a hold flag, as a call action
 * driven through execute, handleEvent, apply and cancel. In mode 0, execute rejects a request that
 * matches the wrapper's current held state (code 1) or arrives while call.state is 4 (code 8).
 * Otherwise it prepares the action, records the new held state, pushes the video state to the
 * wrapper and submits a notify task. Mode 1 only queues CallActionTask work from execute and
 * cancel.
 */
package app.call;

import app.bridge.DispatchHelper;
import app.bridge2.CallEventPoster;
import app.notify.ActionNotifyTask;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent;
import com.melbevex.sdk.internal.proto.HandleRejectReinviteEvent;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.webrtc.SessionDescription;

public final class CallActionHold extends CallAction
{
    // 0: hold variant, 1: variant created without a hold flag
    public final int mode;
    public final CallSession call;
    // hold flag in mode 0, pending flag in mode 1
    public boolean hold;

    /**
     * The mode 1 constructor leaves hold false, so cancel queues nothing until hold is set.
     */
    public CallActionHold( CallSession c, CallEventPoster p )
    {
        super( c, p );
        mode = 1;
        call = c;
    }

    public CallActionHold( CallSession c, boolean h, CallEventPoster p )
    {
        super( c, p );
        mode = 0;
        call = c;
        hold = h;
    }

    private void noOp()
    {
    }

    @Override
    public final String describe()
    {
        switch( mode )
        {
        case 0:
            return "hold: " + hold;
        default:
            return "";
        }
    }

    @Override
    public final void handleEvent( RpcMessage e )
    {
        switch( mode )
        {
        case 0:
            // Both modes react the same way apart from the helper code. An answer applies the
            // stored sdp, and a HandleRejectReinviteEvent finishes with code 7.
            if( e instanceof AnswerSessionDescriptionEvent )
                call.wrapper.setLocalDescription( sdp, new DispatchHelper( 12, this, e, false ) );
            if( e instanceof HandleRejectReinviteEvent )
                finish( 7 );
            return;
        default:
            if( e instanceof AnswerSessionDescriptionEvent )
                call.wrapper.setLocalDescription( sdp, new DispatchHelper( 13, this, e, false ) );
            if( e instanceof HandleRejectReinviteEvent )
                finish( 7 );
            return;
        }
    }

    @Override
    public final void cancel()
    {
        switch( mode )
        {
        case 0:
            break;
        default:
            // The flag is cleared before the task is queued, so a second cancel queues nothing
            // more.
            if( hold )
            {
                hold = false;
                call.executor.execute( new CallActionTask( this, 0 ) );
            }
            break;
        }
    }

    @Override
    public final void apply()
    {
        switch( mode )
        {
        case 0:
            // The first argument is the inverse of hold: holding passes false, resuming passes
            // true.
            call.wrapper.updateMedia( !hold, call.videoParams );
            return;
        default:
            // Mode 1 turns off received video in the shared parameters before updating media with
            // false.
            call.videoParams.receiveVideo = false;
            call.wrapper.updateMedia( false, call.videoParams );
            return;
        }
    }

    @Override
    public final void execute()
    {
        switch( mode )
        {
        case 0:
            final int code;
            if( call.wrapper.held == hold )
            {
                Logger.warning( call.logPrefix() + this + " enable = " + hold
                        + ": failed to the call is already in this state" );
                code = 1;
            }
            else if( call.state == 4 )
            {
                Logger.warning( call.logPrefix() + "CallActionHold: hold: " + hold
                        + " failed due to the call is reconnecting" );
                code = 8;
            }
            else
            {
                // This branch returns without calling finish, so the action stays open while the
                // notify task and later events run; only the two rejected branches reach finish
                // below.
                prepare();
                call.holdState.held = hold;
                call.wrapper.applyVideoState( hold, call.videoParams );
                call.wrapper.submit( new ActionNotifyTask( 8, this ), null, false );
                return;
            }
            finish( code );
            return;
        default:
            // Mode 1 makes no checks here and defers all work to a CallActionTask with state 1.
            call.executor.execute( new CallActionTask( this, 1 ) );
            return;
        }
    }
}
