/*
 * Drives a connected call's far party through console commands and checks what the call's event
 * stream reports. This covers endpoint voice activity, messages and info over the conference
 * socket, remote video streams added and removed as re-INVITEs change the media, and the receive
 * controls on a remote stream. The far party itself is reported as the endpoint whose id equals
 * callId, and further endpoints appear under the ids given in reinvite add= commands.
 * endpointEvent scans the whole stream by event name and endpoint id, which lets a test compare
 * the order in which two events arrived.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bridge.AppHarness;
import app.bridge2.CallHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** C10: a call through the media server ("VIMS"), its conference socket and its endpoint events. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest extends CallTestBase {

    @Test
    public void conferenceSocketCarriesEndpointEvents() {
        connectedCall("");
        far("conf");
        // The voice-activity, message and info commands below travel over the conference socket,
        // so the test first waits until the far party lists it.
        AppHarness.idleUntil(() -> farCall().contains("conf-socket"), "no conference socket: " + farCall());
        far("vad peer on");
        assertEquals(callId, event("endpointVoiceActivityStarted").get("endpointId"));
        far("vad peer off");
        assertEquals(callId, event("endpointVoiceActivityStopped").get("endpointId"));
        far("msg over the socket");
        assertEquals("over the socket", event("messageReceived").get("message"));
        far("epinfo peer New Name");
        Map<String, Object> info = event("endpointInfoUpdated");
        assertEquals("New Name", info.get("endpointDisplayName"));
        // The renamed peer is reported at place 1.
        assertEquals(1, info.get("endpointPlace"));
    }

    @Test
    public void remoteVideoStreamsFollowTheFarPartyAndItsEndpoints() {
        connectedCall("video", "receiveVideo", true);
        Map<String, Object> peer = event("remoteVideoStreamAdded");
        assertEquals(callId, peer.get("endpointId"));
        // A renderer is attached to the peer's stream before the re-INVITE removes that stream.
        assertEquals("success null", reply(call("Call.addVideoRenderer", "streamId", peer.get("videoStreamId"))));
        far("reinvite novideo");
        assertEquals(peer.get("videoStreamId"), event("remoteVideoStreamRemoved").get("videoStreamId"));
        // While a re-INVITE waits for the client's answer, the far line says
        // awaiting-client-answer; a second re-INVITE sent in that state would overlap the first.
        AppHarness.idleUntil(() -> !farCall().contains("awaiting-client-answer"), "re-INVITE not answered");
        far("reinvite add=ep1/Bob_B/bob");
        endpointEvent("remoteVideoStreamAdded", "ep1");
    }

    @Test
    public void removedEndpointReportsItsVideoStreamsRemovedFirst() {
        connectedCall("video", "receiveVideo", true);
        far("reinvite add=ep2");
        String streamId = (String) endpointEvent("remoteVideoStreamAdded", "ep2").get("videoStreamId");
        AppHarness.idleUntil(() -> !farCall().contains("awaiting-client-answer"), "re-INVITE not answered");
        far("reinvite remove=ep2");
        Map<String, Object> removed = endpointEvent("endpointRemoved", "ep2");
        Map<String, Object> streamRemoved = endpointEvent("remoteVideoStreamRemoved", "ep2");
        assertEquals(streamId, streamRemoved.get("videoStreamId"));
        List<Object> events = app.eventsOn(CallHandler.CHANNEL_PREFIX + callId);
        // Both events sit in one ordered list, so the stream's removal must have a lower index
        // than the endpoint's removal.
        assertTrue(events.indexOf(streamRemoved) < events.indexOf(removed));
        // The removed stream is no longer known, so asking to receive it again is rejected.
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.startReceivingVideoStream", "streamId", streamId)));
    }

    /** Idles until an event named name for the endpoint has come on the call's stream. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> endpointEvent(String name, String endpointId) {
        Object[] found = new Object[1];
        // Matches both the event name and endpointId, so the same event for another endpoint is
        // skipped; findFirst keeps the earliest match.
        AppHarness.idleUntil(() -> (found[0] = app.eventsOn(CallHandler.CHANNEL_PREFIX + callId).stream().filter(e -> e instanceof Map
                && name.equals(((Map<?, ?>) e).get("event")) && endpointId.equals(((Map<?, ?>) e).get("endpointId"))).findFirst().orElse(null)) != null,
                "no " + name + " for " + endpointId);
        return (Map<String, Object>) found[0];
    }

    @Test
    public void directCallTakesTheConferenceUrlAsAMessage() {
        connectedCall("direct");
        far("conf");
        String message = (String) event("messageReceived").get("message");
        // On a call rung with the direct option, the conf command yields a messageReceived whose
        // text is a JSON object starting with a wss URL on localhost.
        assertEquals(true, message.startsWith("{\"url\":\"wss://localhost:"));
    }

    @Test
    public void remoteVideoStreamReceivingStopsStartsAndAsksASize() {
        connectedCall("video", "receiveVideo", true);
        String streamId = (String) event("remoteVideoStreamAdded").get("videoStreamId");
        far("conf");
        AppHarness.idleUntil(() -> farCall().contains("conf-socket"), "no conference socket: " + farCall());
        // An unknown stream id is rejected with an argument error.
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.stopReceivingVideoStream", "streamId", "nope")));
        assertEquals("success null", reply(call("Call.stopReceivingVideoStream", "streamId", streamId)));
        Map<String, Object> stop = event("stopReceivingVideoStream");
        assertEquals(streamId, stop.get("videoStreamId"));
        assertEquals(0, stop.get("reason"));
        // The stop reaches the server as a manageEndpoints message marked not to receive.
        assertTrue(sent("manageEndpoints").contains("\"receive\":false"));
        assertEquals("success null", reply(call("Call.startReceivingVideoStream", "streamId", streamId)));
        assertEquals(callId, event("startReceivingVideoStream").get("endpointId"));
        assertEquals("success null", reply(call("Call.requestVideoSize", "streamId", streamId, "width", 320, "height", 180)));
        // The requested width of 320 appears in the sent requestVideoSize message.
        assertTrue(sent("requestVideoSize").contains("\"width\":320"));
    }
}
