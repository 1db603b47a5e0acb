/*
 * Rings the app from the far party and checks the incoming-call path end to end. It covers the
 * confirmation sent back, the incomingCall event's fields and headers, the answer's SDP, call
 * events until the far party hangs up, hangup and failure clean-up, audio-mode handling, log
 * forwarding, stats delivery, the DTMF character rule, and disconnecting with a live call. Most
 * tests start with ring or connectedCall from the base class and then alternate far commands with
 * awaited events or replies. A few reach into the session's call map or feed a message straight
 * into the authenticator.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import app.bridge.AppHarness;
import app.client.ClientModule;
import com.melbevex.sdk.internal.proto.HandleIncomingConnectionEvent;
import dispatch.DispatchHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** C1, C2, C3, C12, D3: an incoming call from the far party, answered, its events, its logs. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest extends CallTestBase {

    @Test
    public void incomingCallIsConfirmedAndReported() {
        // The options carry video, the display name with an underscore for the space, and three
        // headers; all three headers reach the event, VI-CallData included.
        Map<String, Object> incoming = ring("video name=Far_End X-Test=1 VI-CallData=d X-Other=2");
        assertTrue(sent("confirmIncomingConnection").contains(callId));
        assertEquals(Boolean.TRUE, incoming.get("video"));
        assertEquals(Map.of("X-Test", "1", "VI-CallData", "d", "X-Other", "2"), incoming.get("headers"));
        assertEquals(callId, incoming.get("endpointId"));
        assertEquals("Far End", incoming.get("endpointDisplayName"));
        assertEquals("farend", incoming.get("endpointUserName"));
        // The far party lists the call as alerting once the client has confirmed it.
        assertTrue(farCall().contains(" alerting "));
        // a call whose offer the gateway leaves out is still confirmed and reported
        HandleIncomingConnectionEvent offerless = new HandleIncomingConnectionEvent();
        // Five params are set: call id, remote URI, display name, an empty header map and a null
        // offer. They are fed straight to the authenticator as if the gateway had sent them.
        offerless.params.addAll(Arrays.asList("call-2", "sip:far@demo.acc.melbevex.com", "Far", new HashMap<>(), null));
        app.activity.plugin.session.authenticator.onMessage(offerless);
        // The first incomingCall event is already on the stream, so a count of two means the
        // offerless call was reported.
        AppHarness.idleUntil(() -> app.eventsOn("app.bridge/incomingCallEvents").size() == 2, "offerless call not reported");
        log("\"name\":\"confirmIncomingConnection\",\"params\":[\"call-2\"]");
    }

    @Test
    public void answeredCallSendsItsAnswerAndConnects() {
        ring("");
        assertEquals("success null", reply(call("Call.answer")));
        log("CallIn: start: remote description is set");
        String accept = sent("acceptCall");
        // the answer sends the local audio track
        assertTrue(accept, accept.contains("a\\u003dsendrecv"));
        AppHarness.idleUntil(() -> farCall().contains(" answered "), "not answered: " + farCall());
        far("connect X-Connected=1");
        // Headers given with the far party's connect arrive on callConnected.
        assertEquals(Map.of("X-Connected", "1"), event("callConnected").get("headers"));
    }

    @Test
    public void callEventsReachTheCallStreamUntilItEnds() {
        connectedCall("", "receiveVideo", false);
        far("ringout");
        far("early");
        far("info text/plain hello X-Q=1");
        far("msg hi there");
        // The events are awaited in the order the far commands were sent.
        event("callRinging");
        event("callAudioStarted");
        Map<String, Object> info = event("sipInfoReceived");
        assertEquals("text/plain", info.get("type"));
        assertEquals("hello", info.get("body"));
        assertEquals(Map.of("X-Q", "1"), info.get("headers"));
        assertEquals("hi there", event("messageReceived").get("message"));
        far("cand host");
        event("iceCompleted");
        far("hangup elsewhere X-Bye=1");
        Map<String, Object> disconnected = event("callDisconnected");
        // The elsewhere option marks the disconnect event as answeredElsewhere.
        assertEquals(Boolean.TRUE, disconnected.get("answeredElsewhere"));
        assertEquals(Map.of("X-Bye", "1"), disconnected.get("headers"));
        // The call has already ended, so a local hangup is rejected.
        assertTrue(reply(call("Call.hangup")).startsWith("error"));
    }

    @Test
    public void hangupSendsDisconnectCallAndTheFarPartyEndsItsSide() {
        connectedCall("");
        assertEquals("success null", reply(call("Call.hangup", "headers", Map.of("X-Bye", "2"))));
        event("callDisconnected");
        String disconnect = sent("disconnectCall");
        assertTrue(disconnect, disconnect.contains(callId) && disconnect.contains("X-Bye"));
        // farCall returns "" once the far party has dropped its side.
        AppHarness.idleUntil(() -> farCall().isEmpty(), "the far party keeps the call: " + farCall());
    }

    @Test
    public void answerStartsTheCallAudioSessionAndTheLastHangupRestoresIt() {
        AudioManager system = app.activity.getSystemService(AudioManager.class);
        // The test starts from normal mode and a muted microphone, so that both changes the call
        // makes, and their undoing, can be seen.
        system.setMode(AudioManager.MODE_NORMAL);
        system.setMicrophoneMute(true);
        connectedCall("");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, system.getMode());
        assertFalse(system.isMicrophoneMute());
        reply(call("Call.hangup"));
        // The restore happens after the hangup reply, so the mode is polled; the mute is checked
        // only once the mode is back.
        AppHarness.idleUntil(() -> system.getMode() == AudioManager.MODE_NORMAL, "call audio mode not restored");
        assertTrue(system.isMicrophoneMute());
    }

    @Test
    public void failedCallReportsCodeAndReasonAndIsForgotten() {
        ring("");
        far("fail 486 Busy X-F=2");
        Map<String, Object> failed = event("callFailed");
        assertEquals(486, failed.get("code"));
        assertEquals("Busy", failed.get("description"));
        assertEquals(Map.of("X-F", "2"), failed.get("headers"));
        assertTrue(reply(call("Call.answer")).startsWith("error"));
        // A failed call is removed from the call map, which is why answering it failed and why
        // disconnect then has no call to end.
        assertTrue(app.activity.plugin.session.callContext.calls.isEmpty());
        assertEquals("success null", reply(app.send("Client.disconnect", null)));
    }

    @Test
    public void peerConnectionLogLinesReachTheSdkLogger() {
        connectedCall("");
        log("PeerConnection: remote offer is set");
    }

    @Test
    public void statsReportGoesThroughTheTaskQueueToTheCall() {
        connectedCall("");
        PeerConnectionWrapper wrapper = ((CallSession) app.activity.plugin.session.callContext.calls.get(callId)).wrapper;
        // the WebRTC library delivers a report to the merged task (bridge2 DispatchTask 17)
        wrapper.peerConnection.getStats(report -> new app.bridge2.DispatchTask(wrapper, report, wrapper.localStreams, 17).run());
        log("Invoke onCallStatsReceived");
        // The report last handled by the task queue must equal the first stored stats state.
        assertEquals(wrapper.taskQueue.lastReport, wrapper.statsStates.get(0));
    }

    @Test
    public void dtmfCharactersAreDigitsStarAndHash() {
        for (char c : "0123456789*#".toCharArray()) {
            // Only the digits, * and # are accepted; letters including A and D, punctuation and
            // space are refused.
            assertTrue(String.valueOf(c), DispatchHandler.isDtmfChar(c));
        }
        for (char c : "AaD/:x ".toCharArray()) {
            assertFalse(String.valueOf(c), DispatchHandler.isDtmfChar(c));
        }
    }

    @Test
    public void disconnectEndsALiveCallBeforeTheConnectionCloses() {
        connectedCall("");
        AppHarness.Reply reply = app.send("Client.disconnect", null);
        // The connectionClosed event is awaited before the reply is read, and the call map must be
        // empty afterwards.
        app.awaitEvent(ClientModule.CONNECTION_EVENTS, "connectionClosed");
        assertEquals("success null", reply(reply));
        assertTrue(app.activity.plugin.session.callContext.calls.isEmpty());
    }
}
