/*
 * Checks how push calls pass through the session: a token registered before login waits in
 * pushQueue and is sent once a login succeeds, and each request sent to the server stays in
 * pendingCalls until its result removes it. GatewayHarness.sessions(id) dumps what the server
 * holds for this connection, and the asserts read that text. A second test feeds messages to
 * handlePushNotification and expects only one payload key to be returned to the server as
 * feedback.
 */
package app.client;

import static org.junit.Assert.assertEquals;

import app.bridge.AppHarness;
import com.melbevex.sdk.internal.Session;
import gateway.GatewayHarness;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final AppHarness app = new AppHarness();
    private final Session session = app.activity.plugin.session;

    @BeforeClass
    public static void startGateway() throws Exception {
        GatewayHarness.start();
    }

    private String connect() throws Exception {
        assertEquals("success null", app.call("Client.connect", AppHarness.args("servers", List.of(GatewayHarness.start()))).toString());
        return ((app.gateway.GatewayConnection) session.connection.connection).reconnector.id;
    }

    @Test
    public void pushTokensWaitForTheLoginAndResultsClearThePendingEntry() throws Exception {
        String id = connect();
        app.call("Client.registerForPushNotifications", AppHarness.args("pushToken", "tok-1"));
        // The registration is queued, not sent, because no login has happened yet.
        AppHarness.idleUntil(() -> session.pushQueue.size() == 1, "register not queued");
        app.call("Client.login", AppHarness.args("username", "bob@demo.acc.melbevex.com", "password", "bob-pass"));
        // Both conditions are needed: the server must hold the token, and the result must have
        // cleared the pending entry.
        AppHarness.idleUntil(() -> GatewayHarness.sessions(id).contains("push=[tok-1]") && session.pendingCalls.isEmpty(),
                "queued token not registered: " + GatewayHarness.sessions(id));

        app.call("Client.unregisterFromPushNotifications", AppHarness.args("pushToken", "tok-1"));
        // The unregister must remove the whole push entry from the server session, not only its
        // token.
        AppHarness.idleUntil(() -> !GatewayHarness.sessions(id).contains("push=") && session.pendingCalls.isEmpty(), "token not unregistered");

        // Once a bundle is configured, the token is sent as a JSON object with bundle and token
        // instead of a bare string.
        session.clientConfig.bundle = "app.bundle";
        app.call("Client.registerForPushNotifications", AppHarness.args("pushToken", "tok-2"));
        AppHarness.idleUntil(() -> GatewayHarness.sessions(id).contains("push=[{\"bundle\":\"app.bundle\",\"token\":\"tok-2\"}]")
                && session.pendingCalls.isEmpty(), "token with bundle not registered: " + GatewayHarness.sessions(id));
    }

    @Test
    public void melbevexPayloadGoesBackAsPushFeedback() throws Exception {
        String id = connect();
        // A message with no recognised key still succeeds but sends nothing, while a call with no
        // message at all is an error.
        assertEquals("success", app.call("Client.handlePushNotification", AppHarness.args("message", Map.of("other", "{}"))).kind);
        assertEquals("error", app.call("Client.handlePushNotification", AppHarness.args()).kind);
        assertEquals("success", app.call("Client.handlePushNotification",
                AppHarness.args("message", Map.of("melbevex", "{\"callId\":\"c1\"}"))).kind);
        // The payload string is passed on unchanged as one feedback entry.
        AppHarness.idleUntil(() -> GatewayHarness.sessions(id).contains("feedback=[{\"callId\":\"c1\"}]"),
                "no push feedback: " + GatewayHarness.sessions(id));
    }
}
