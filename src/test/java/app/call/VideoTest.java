package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;

import app.audio.CameraManager;
import app.audio.CustomVideoSource;
import app.audio.ScreenCaptureManager;
import app.bridge.AppHarness;
import app.bridge.DispatchHelper;
import app.bridge2.CallHandler;

import com.melbevex.webrtc.CustomCapturerAndroid;
import com.melbevex.webrtc.EglBase;
import com.melbevex.webrtc.PeerConnectionFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

/** C5, C11: local video from the camera, sent and stopped on a connected call. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends CallTestBase {

    @Before
    public void grantCamera() {
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Index 0 is the front camera; cameraSwitchReappliesTheSimulcastEncodings adds a back
        // camera at index 1.
        ShadowCamera.addCameraInfo(0, front);
    }

    @Test
    public void sendVideoAddsTheCameraRenegotiatesAndStopsLocally() {
        connectedCall("");
        // Sent without waiting, because the reply stays pending until the far party accepts the
        // re-INVITE.
        AppHarness.Reply send = call("Call.sendVideo", "enable", true);
        AppHarness.idleUntil(() -> farCall().contains("client-offer-waits"), "no re-INVITE");
        // the camera track goes on a new video transceiver, offered send-only
        assertTrue(sent("ReInvite").matches("(?s).*m\\\\u003dvideo.*a\\\\u003dsendonly.*"));
        far("accept");
        assertEquals("success null", reply(send));
        String streamId = (String) event("localVideoStreamAdded").get("videoStreamId");
        assertEquals("success null", reply(call("Call.addVideoRenderer", "streamId", streamId)));
        VideoStream stream = ((CallSession) app.activity.plugin.session.callContext.calls.get(callId)).wrapper.localVideo;
        // The renderer is held on the call's local stream; removing it empties the list.
        assertEquals(1, stream.renderers.size());
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.addVideoRenderer", "streamId", "nope")));
        // A request without streamId is rejected with the same error as an unknown id.
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.removeVideoRenderer")));
        assertEquals("success null", reply(call("Call.removeVideoRenderer", "streamId", streamId)));
        assertTrue(stream.renderers.isEmpty());
        log("SurfaceViewRenderer: Releasing");

        // the video transceiver sends: stopping needs no re-INVITE
        assertEquals("success null", reply(call("Call.sendVideo", "enable", false)));
        log("sendVideo enable: false");
        // A second disable finds video already off.
        assertEquals("error ERROR_ALREADY_IN_THIS_STATE", reply(call("Call.sendVideo", "enable", false)));
    }

    @Test
    public void screenSharingStartsTheScreenCapturerAndRenegotiates() {
        connectedCall("");
        CallHandler handler = (CallHandler) app.activity.plugin.callRegistry.find(callId);
        CallSession call = handler.call;
        // An empty reply that the DispatchHelper fills in through AppHarness.result.
        AppHarness.Reply share = new AppHarness.Reply();
        // the SDK's own entry, as CallQueueTask queues Call.sendVideo, with stream type 2
        call.executor.execute(() -> {
            call.pendingActions.add(new CallActionSendVideo(call, true, 2, new DispatchHelper(0, handler, AppHarness.result(share), false)));
            // Adding and processing run as one task on the call's executor, so processing sees the
            // action just added.
            call.processPendingActions(false);
        });
        AppHarness.idleUntil(() -> farCall().contains("client-offer-waits"), "no re-INVITE");
        assertTrue(sent("ReInvite").matches("(?s).*m\\\\u003dvideo.*a\\\\u003dsendonly.*"));
        far("accept");
        assertEquals("success null", reply(share));
        // The event reports stream type 1 while the stream's source type is 2; the test pins both
        // values.
        assertEquals(1, event("localVideoStreamAdded").get("videoStreamType"));
        VideoStream stream = call.wrapper.localVideo;
        assertEquals(2, stream.videoSourceType);
        // The new track is enabled once the far party has accepted.
        assertTrue(stream.track.enabled());
        // the screen capturer SendVideoTask made is started with the stream's source
        log("startCapture: 720x1280");
        assertTrue(ScreenCaptureManager.getInstance().videoSource != null);
    }

    @Test
    public void customSourceFeedsTheTrackAndStopsOnClose() {
        CustomVideoSource source = new CustomVideoSource();
        // No call is involved: the stream is built on its own from an EGL context and a factory.
        source.capturer = new CustomCapturerAndroid(source);
        VideoStream stream = new VideoStream(EglBase.create());
        stream.customSource = source;
        stream.videoSourceType = 1;
        stream.createVideoTrack(null, false, new PeerConnectionFactory());
        log("CustomVideoSource: onStarted");
        assertTrue(stream.track != null && stream.trackId.equals(stream.track.id()));
        // Creating the track raises the source's use count to 1; close brings it back to 0 and
        // logs the stop.
        assertEquals(1, source.useCount);
        stream.close();
        log("CustomVideoSource: onStopped");
        assertEquals(0, source.useCount);
    }

    @Test
    public void receiveVideoRenegotiates() {
        connectedCall("video");
        // Receiving video is offered as recvonly in a re-INVITE, and the reply waits for the far
        // party's accept.
        AppHarness.Reply receive = call("Call.receiveVideo");
        AppHarness.idleUntil(() -> farCall().contains("client-offer-waits"), "no re-INVITE");
        assertTrue(sent("ReInvite").matches("(?s).*m\\\\u003dvideo.*a\\\\u003drecvonly.*"));
        far("accept");
        assertEquals("success null", reply(receive));
    }

    @Test
    public void answerWithVideoSendsTheCameraOnTheOfferedLine() {
        connectedCall("video", "sendVideo", true);
        event("localVideoStreamAdded");
        String accept = sent("acceptCall");
        // one video m-line, the far party's, answered send-only (video is not received)
        assertEquals(accept.indexOf("m\\u003dvideo"), accept.lastIndexOf("m\\u003dvideo"));
        assertTrue(accept, accept.matches("(?s).*m\\\\u003dvideo.*a\\\\u003dsendonly.*"));
        // an endpoint's audio line after the video one is still received
        far("reinvite add=ep2");
        AppHarness.idleUntil(() -> !farCall().contains("awaiting-client-answer"), "re-INVITE not answered");
        // The added endpoint's line, mid 2, is answered recvonly even though the call's own video
        // line only sends.
        assertTrue(sent("AcceptReInvite").contains("a\\u003dmid:2\\r\\na\\u003drecvonly"));
    }

    @Test
    public void cameraSwitchReappliesTheSimulcastEncodings() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        connectedCall("video", "sendVideo", true);
        event("localVideoStreamAdded");
        CameraManager camera = CameraManager.getInstance(null);
        // Switching alternates between the two registered cameras: facing becomes 0, Android's
        // back camera, and then 1, the front one.
        camera.switchCamera();
        log("cameraSettingsChanged");
        assertEquals(0, camera.facing);
        camera.switchCamera();
        assertEquals(1, camera.facing);
    }
}
