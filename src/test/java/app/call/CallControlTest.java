/*
 * Runs call control scenarios end to end through the base class helpers. A call is rung or
 * connected, Call.* methods are sent and their replies awaited, and the far party is steered
 * through console commands. Sent messages, log lines and channel events are then checked. Hold and
 * resume travel as re-INVITEs that the far side accepts or rejects, far re-INVITEs and ICE
 * candidates flow back in, and gateway drops drive the reconnect path.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bridge.AppHarness;
import app.bridge2.CallHandler;
import com.melbevex.sdk.internal.proto.HandleSipInfoEvent;
import gateway.GatewayHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** C4-C7, C9: Call.* methods on a connected call and the far party's re-INVITEs and candidates. */
@RunWith(RobolectricTestRunner.class)
public class CallControlTest extends CallTestBase {

    @Test
    public void holdIsRefusedBeforeStartThenAcceptedOrRejected() {
        ring("");
        // A well-formed hold before the call is answered is refused.
        assertEquals("error ERROR_INCORRECT_OPERATION", reply(call("Call.hold", "enable", true)));
        // Argument checks are applied first: the same early call without enable reports invalid
        // arguments, not an incorrect operation.
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.hold")));
        reply(call("Call.answer"));
        AppHarness.idleUntil(() -> farCall().contains(" answered "), "not answered");
        far("connect");
        event("callConnected");
        // The hold reply stays pending until the far side answers the re-INVITE it triggers.
        AppHarness.Reply hold = call("Call.hold", "enable", true);
        AppHarness.idleUntil(() -> farCall().contains("client-offer-waits"), "no re-INVITE");
        assertTrue(sent("ReInvite").contains("a\\u003dinactive"));
        far("accept");
        assertEquals("success null", reply(hold));
        // A second hold while already on hold is refused directly.
        assertEquals("error ERROR_ALREADY_IN_THIS_STATE", reply(call("Call.hold", "enable", true)));
        AppHarness.Reply resume = call("Call.hold", "enable", false);
        AppHarness.idleUntil(() -> farCall().contains("client-offer-waits"), "no re-INVITE");
        far("reject");
        assertEquals("error ERROR_REJECTED", reply(resume));
        // the rejected resume leaves the call on hold
        assertEquals("error ERROR_MEDIA_IS_ON_HOLD", reply(call("Call.sendVideo", "enable", false)));
    }

    @Test
    public void sendVideoNeedsTheCameraAndReceiveVideoIsAlreadyOn() {
        connectedCall("video", "receiveVideo", true);
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.sendVideo")));
        assertEquals("error ERROR_MISSING_PERMISSION", reply(call("Call.sendVideo", "enable", true)));
        // receiveVideo was turned on when the call was connected, so asking for it again reports
        // the same state.
        assertEquals("error ERROR_ALREADY_IN_THIS_STATE", reply(call("Call.receiveVideo")));
    }

    @Test
    public void messageToneInfoAndMute() {
        connectedCall("");
        assertEquals("success null", reply(call("Call.sendMessage", "message", "hello")));
        // The text message goes out as a SIP INFO carrying the call id, a content type pair and
        // the body.
        log("\"sendSIPInfo\",\"params\":[\"" + callId + "\",\"application\",\"zingaya-im\",\"hello\"");
        assertEquals("success null", reply(call("Call.sendTone", "key", "5")));
        log("sendDTMF: DTMF is inserted");
        // Only tone keys are accepted; "x" is rejected.
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.sendTone", "key", "x")));
        assertEquals("success null", reply(call("Call.sendInfo", "mimeType", "text/plain", "body", "b",
                "headers", Map.of("X-A", "1", "Other", "2"))));
        // The headers object holds only X-A, so the Other header is not forwarded.
        assertTrue(lastLog("\"text\",\"plain\",\"b\"").contains("{\"X-A\":\"1\"}"));
        // A mime type without a slash, or an info with no body, fails the argument checks.
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.sendInfo", "mimeType", "textplain", "body", "b")));
        assertEquals("error ERROR_INVALID_ARGUMENTS", reply(call("Call.sendInfo", "mimeType", "text/plain")));
        assertEquals("success null", reply(call("Call.sendAudio", "enable", false)));
        log("sendAudio enable: false");
    }

    @Test
    public void farReinviteIsAnsweredAndItsCausesAddAndRemoveEndpoints() {
        connectedCall("");
        far("reinvite hold");
        AppHarness.idleUntil(() -> !farCall().contains("awaiting-client-answer"), "re-INVITE not answered");
        assertTrue(sent("AcceptReInvite").contains("a\\u003drecvonly"));
        far("reinvite add=ep1/Bob_B/bob");
        // The far command adds endpoint ep1 through a re-INVITE; the wait ends when an
        // endpointAdded event for it reaches the call channel.
        AppHarness.idleUntil(() -> "ep1".equals(findEndpointAdded()), "ep1 not added");
        AppHarness.idleUntil(() -> !farCall().contains("awaiting-client-answer"), "re-INVITE not answered");
        far("reinvite remove=ep1");
        AppHarness.idleUntil(() -> !farCall().contains("awaiting-client-answer"), "re-INVITE not answered");
        AppHarness.idleUntil(() -> app.eventsOn(CallHandler.CHANNEL_PREFIX + callId)
                .contains(Map.of("event", "endpointRemoved", "endpointId", "ep1")), "ep1 not removed");
    }

    /**
     * Returns the endpointId of the newest endpointAdded event on this call's channel, or null
     * while none has arrived.
     */
    @SuppressWarnings("unchecked")
    private Object findEndpointAdded() {
        Map<String, Object> last = null;
        for (Object event : app.eventsOn(CallHandler.CHANNEL_PREFIX + callId)) {
            if (event instanceof Map && "endpointAdded".equals(((Map<?, ?>) event).get("event"))) {
                last = (Map<String, Object>) event;
            }
        }
        return last == null ? null : last.get("endpointId");
    }

    @Test
    public void candidatesGoBothWays() {
        connectedCall("");
        // Local candidates go out as SIP INFO once the far call's client candidate count is no
        // longer 0.
        AppHarness.idleUntil(() -> !farCall().contains("client-candidates=0"), "no local candidates sent");
        assertTrue(sent("sendSIPInfo").contains("\"melbevex\",\"sdpfrag\""));
        far("cand host srflx");
        assertTrue(log("candidateArray: [0:0:candidate:").contains("typ srflx"));
        log("addRemoteIceCandidate: candidate is set successfully");
        // candidates that come after the call failed are dropped
        CallSession session = (CallSession) app.activity.plugin.session.callContext.calls.get(callId);
        // The session was fetched while the call was live, so after this failure the late message
        // can still be fed to it directly.
        far("fail 486");
        event("callFailed");
        HandleSipInfoEvent late = new HandleSipInfoEvent();
        late.params.addAll(List.of(callId, "melbevex", "sdpfrag", "[[0,\"a=candidate:1 1 udp 1 127.0.0.1 9 typ host\"]]"));
        // Running the task by hand with a candidate after callFailed must finish without throwing;
        // there is no other check here.
        new SipMessageTask(session, late, 1).run();
    }

    @Test
    public void callFollowsTheGatewayReconnect() {
        connectedCall("");
        far("cand host");
        event("iceCompleted");
        // Dropping the gateway session forces the reconnect: the call reports reconnecting, then
        // reconnected, and resets its quality issues.
        GatewayHarness.console("drop " + sessionId);
        event("callReconnecting");
        event("callReconnected");
        log("QualityIssues[" + callId + "]: reset");
    }

    @Test
    public void videoCallRestartsIceAfterTheGatewayReconnect() {
        connectedCall("video");
        far("cand host");
        event("iceCompleted");
        GatewayHarness.console("drop " + sessionId);
        event("callReconnecting");
        AppHarness.idleUntil(() -> farCall().contains("client-offer-waits"), "no ICE restart re-INVITE");
        // For a video call, the reconnect also sends an ICE restart re-INVITE marked by the
        // X-ICE-Restart header, and the call reports reconnected after the far side accepts it.
        assertTrue(sent("ReInvite").contains("{\"X-ICE-Restart\":\"true\"}"));
        far("accept");
        event("callReconnected");
    }
}
