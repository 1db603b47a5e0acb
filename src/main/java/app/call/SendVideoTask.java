/*
 * Runs the work of a CallActionSendVideo on the call executor. With state 0 it fails the request
 * if the call is held (code 5), in state 4 (code 8), already in the requested video state (code 1)
 * or, for camera sending, lacks CAMERA permission (code 6). A request that passes is applied
 * either directly, by toggling local video tracks and finishing with 0, or through a reinvite that
 * prepares the action, marks it pending and pushes the new video state to the wrapper. Any other
 * state submits a notify task for the action.
 */
package app.call;

import app.audio.ScreenCaptureManager;
import app.audio.ScreenCaptureObserver;
import app.notify.ActionNotifyTask;
import com.melbevex.sdk.internal.CallContext;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.MediaStreamTrack;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.RtpTransceiver;
import com.melbevex.webrtc.ScreenCapturerAndroid;

import java.util.Iterator;

public final class SendVideoTask implements Runnable
{
    public final CallActionSendVideo action;
    // 0: apply the send video request, otherwise: resubmit after cancel
    public final int state;

    public SendVideoTask( CallActionSendVideo action, int state )
    {
        this.state = state;
        this.action = action;
    }

    @Override
    public final void run()
    {
        switch( state )
        {
        case 0:
            final int code;
            if( action.call.wrapper.held )
            {
                Logger.warning( action.call.logPrefix() + "CallActionSendVideo: sendVideo: " + action.sendVideo
                        + " fail due to the call is on hold" );
                code = 5;
            }
            else if( action.call.state == 4 )
            {
                Logger.warning( action.call.logPrefix() + "CallActionSendVideo: sendVideo: " + action.sendVideo
                        + " fail due to the call is reconnecting" );
                code = 8;
            }
            else
            {
                final VideoParameters vp = action.call.videoParams;
                // The request counts as a change if either the stream type or the send flag
                // differs from the current parameters.
                if( vp.streamType != action.streamType || vp.sendVideo != action.sendVideo )
                {
                    final CallContext context = action.call.context;
                    // Permission is checked only when starting camera video (stream type 1);
                    // checkPermission returns 0 when granted, so any other value fails.
                    if( action.sendVideo && action.streamType == 1
                            && context.context.checkPermission( "android.permission.CAMERA", android.os.Process.myPid(),
                                    android.os.Process.myUid() ) != 0 )
                    {
                        Logger.warning( action.call.logPrefix()
                                + "CallActionSendVideo: sendVideo: fail due CAMERA permission is missing" );
                        code = 6;
                    }
                    else
                    {
                        SdpUtils.getInstance();
                        // An sdp without any a=msid: line passes; one that has them passes only if
                        // SdpUtils accepts it.
                        boolean msidValid = !action.call.sdp.description.contains( "a=msid:" ) || SdpUtils.getInstance().isValid( action.call.sdp );
                        // Reads vp.streamType before it is overwritten below, so leaving screen
                        // sharing also counts: current type 2 with a request for type 1 gives
                        // true, as does starting type 2.
                        final boolean screenReinviteRequired = action.sendVideo && action.streamType == 2 || vp.streamType == 2;
                        vp.sendVideo = action.sendVideo;
                        vp.streamType = action.streamType;
                        final PeerConnectionWrapper wrapper = action.call.wrapper;
                        // video can be toggled without reinvite only if a video transceiver is already sending
                        boolean videoSendingEnabled = false;
                        final PeerConnection peerConnection = wrapper.peerConnection;
                        // A null peer connection leaves videoSendingEnabled false, which forces
                        // the reinvite path.
                        if( peerConnection != null )
                        {
                            for( RtpTransceiver transceiver : peerConnection.getTransceivers() )
                            {
                                if( transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                                        && ( transceiver.getDirection() == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
                                        || transceiver.getDirection() == RtpTransceiver.RtpTransceiverDirection.SEND_RECV ) )
                                {
                                    videoSendingEnabled = true;
                                    break;
                                }
                            }
                        }
                        else
                            Logger.warning( wrapper.logPrefix() + "isVideoSendingEnabled: peer connection is invalid" );
                        // Without a reinvite, every local stream marked as video has its track
                        // enabled or disabled in place; streams with a null track are skipped.
                        if( videoSendingEnabled && msidValid && !screenReinviteRequired )
                        {
                            Logger.info( action.call.logPrefix() + "CallActionSendVideo: sendVideo: " + action.sendVideo
                                    + " without reinvite" );
                            Logger.info( wrapper.logPrefix() + "sendVideo enable: " + action.sendVideo );
                            wrapper.videoParameters.sendVideo = action.sendVideo;
                            Iterator iterator = wrapper.localStreams.iterator();
                            while( iterator.hasNext() )
                            {
                                StreamTrack stream = (LocalStreamTrack) iterator.next();
                                if( stream.isVideo )
                                {
                                    MediaStreamTrack track = stream.track;
                                    if( track != null )
                                        track.setEnabled( action.sendVideo );
                                }
                            }
                            action.finish( 0 );
                            return;
                        }
                        else
                        {
                            Logger.info( action.call.logPrefix() + "CallActionSendVideo: sendVideo: " + action.sendVideo
                                    + " with reinvite" );
                            // Setting pending lets cancel resubmit this action through state 1;
                            // the call's other pending actions are dropped here.
                            action.prepare();
                            action.pending = true;
                            action.call.pendingActions.clear();
                            // A new screen capturer is set up only when screen sharing starts,
                            // after the application context is stored on the shared manager.
                            if( action.streamType == 2 && action.sendVideo )
                            {
                                ScreenCaptureManager manager = ScreenCaptureManager.getInstance();
                                manager.context = context.context;
                                manager.capturer = new ScreenCapturerAndroid( null, new ScreenCaptureObserver(),
                                        manager.context );
                            }
                            // Returns without finish, so the action stays open until handleEvent
                            // sees the answer or the rejection.
                            action.call.wrapper.applyVideoState( false, vp );
                            return;
                        }
                    }
                }
                else
                {
                    // The log names the type as sendVideo only for stream type 1; every other type
                    // is logged as screen sharing.
                    Logger.warning( action.call.logPrefix() + "CallActionSendVideo: " + ( action.streamType == 1 ? "sendVideo"
                            : "screen sharing" ) + ", send: " + action.sendVideo + " fail due to video is already in this state" );
                    action.finish( 1 );
                    return;
                }
            }
            action.finish( code );
            return;
        default:
            // Any non-zero state, such as 1 from cancel, hands the action to the wrapper as an
            // ActionNotifyTask with code 10.
            action.call.wrapper.submit( new ActionNotifyTask( 10, action ), null, false );
            return;
        }
    }
}
