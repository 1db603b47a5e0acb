/*
 * Drives the Client.* login calls of an app harness against a gateway harness and checks each
 * reply by its kind, code or value. Every test connects first; connect returns the id of the live
 * gateway connection, so the gateway console can target that one connection, for example to mute
 * it. Password, refresh-token, access-token and one-time-key logins then run over that connection.
 * Tests that speed up timers through FastTimers depend on tearDown restoring them, so a faster
 * executor never carries over into the next test.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bridge.AppHarness;
import com.melbevex.sdk.internal.Session;
import com.melbevex.sdk.internal.utils.Scheduler;
import gateway.GatewayHarness;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String ALICE = "alice@demo.acc.melbevex.com";
    private final AppHarness app = new AppHarness();
    /**
     * Taken from the harness's plugin so a test can inspect what the calls leave in the session,
     * such as the ICE server lists.
     */
    private final Session session = app.activity.plugin.session;

    @BeforeClass
    public static void startGateway() throws Exception {
        // connect calls start() again to get the server address, so the gateway is started once
        // here before any test runs.
        GatewayHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        // @After runs even when an assertion fails, so sped-up timers are always undone.
        FastTimers.restore();
    }

    private String connect() throws Exception {
        // "success null" is the reply's text form: a success with no value.
        assertEquals("success null", app.call("Client.connect", AppHarness.args("servers", List.of(GatewayHarness.start()))).toString());
        // The id comes from the live connection's reconnector, and console commands such as "mute"
        // address the connection by it.
        return ((app.gateway.GatewayConnection) session.connection.connection).reconnector.id;
    }

    private AppHarness.Reply login(String user, String password) {
        return app.call("Client.login", AppHarness.args("username", user, "password", password));
    }

    static String md5(String text) throws Exception {
        // Signum 1 reads the 16-byte digest as a positive number, and %032x puts back any leading
        // zeros, giving 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void passwordLoginAnswersNameAndTokensAndKeepsIceServers() throws Exception {
        connect();
        AppHarness.Reply reply = login(ALICE, "alice-pass");
        Map<String, Object> map = (Map<String, Object>) reply.value;
        assertEquals("Alice Example", map.get("displayName"));
        // Compared as an Integer, so the reply must carry the expiry in seconds as an int.
        assertEquals(3600, map.get("accessExpire"));
        assertTrue(map.get("accessToken") instanceof String && map.get("refreshToken") instanceof String);
        // the server without credentials is the STUN one; every server is kept for TURN
        assertEquals(1, session.callContext.stunServers.size());
        assertEquals(2, session.callContext.turnServers.size());
        // A second login on a connection that is already logged in is refused with 491.
        assertEquals("491", login(ALICE, "alice-pass").code);
    }

    @Test
    public void loginErrors() throws Exception {
        connect();
        // A name without a domain gets the same 404 as an unknown user, while a known user with an
        // empty or wrong password gets 401.
        assertEquals("404", login("alice", "alice-pass").code);
        assertEquals("401", login(ALICE, "").code);
        assertEquals("401", login(ALICE, "wrong").code);
        assertEquals("404", login("nobody@demo.acc.melbevex.com", "x").code);
    }

    @Test
    public void noAnswerFailsTheLoginAfterSixtySeconds() throws Exception {
        // Only the Scheduler's executor runs FACTOR times faster, so the 60 s login timer fires
        // after 60_000 / FACTOR ms; if FACTOR were 100, the check below would require at least 600
        // - 100 = 500 ms.
        FastTimers.into(Scheduler.getInstance(), "executor");
        // A muted connection never answers, so only the login timer can end the wait.
        GatewayHarness.console("mute " + connect());
        long start = System.currentTimeMillis();
        assertEquals("408", login(ALICE, "alice-pass").code);
        assertTrue(System.currentTimeMillis() - start >= 60_000 / FastTimers.FACTOR - 100);
    }

    @Test
    public void closedConnectionAnswersTheWaitingLoginAndConnectWorksAgain() throws Exception {
        // Here only the connection's executor is sped up, while the Scheduler's login timer keeps
        // its full 60 s.
        FastTimers.into(session.connection, "executor");
        GatewayHarness.console("mute " + connect());
        // the pong deadline closes the connection long before the 60 s login timer
        assertEquals("408", login(ALICE, "alice-pass").code);
        // Restored before reconnecting so the new connection gets normal timers; the second
        // connect checks that the closed connection does not block a fresh one.
        FastTimers.restore();
        connect();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tokenRefreshAccessTokenAndOneTimeKeyLogins() throws Exception {
        connect();
        Map<String, Object> tokens = (Map<String, Object>) login(ALICE, "alice-pass").value;
        Map<String, Object> refreshed = (Map<String, Object>) app.call("Client.refreshToken",
                AppHarness.args("username", ALICE, "refreshToken", tokens.get("refreshToken"))).value;
        // A refresh issues a new access token instead of returning the old one.
        assertTrue(!refreshed.get("accessToken").equals(tokens.get("accessToken")));
        // a used refresh token is unknown to the server: its code
        assertEquals("401", app.call("Client.refreshToken", AppHarness.args("username", ALICE, "refreshToken", tokens.get("refreshToken"))).code);

        // Each login form needs a connection that is not logged in, so the test disconnects and
        // connects again before each one.
        app.call("Client.disconnect", null);
        connect();
        AppHarness.Reply reply = app.call("Client.loginWithAccessToken", AppHarness.args("username", ALICE, "accessToken", refreshed.get("accessToken")));
        assertEquals("Alice Example", ((Map<String, Object>) reply.value).get("displayName"));

        app.call("Client.disconnect", null);
        connect();
        String key = (String) app.call("Client.requestOneTimeKey", AppHarness.args("username", ALICE)).value;
        // The server expects md5 of the one-time key, a "|" and an inner md5 of name, realm and
        // password joined by colons.
        String hash = md5(key + "|" + md5("alice:melbevex.com:alice-pass"));
        reply = app.call("Client.loginWithOneTimeKey", AppHarness.args("username", ALICE, "hash", hash));
        assertEquals("Alice Example", ((Map<String, Object>) reply.value).get("displayName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void busyReplyDefersTheNextLoginAndRefreshByFiveSeconds() throws Exception {
        connect();
        // "busy 1" makes the gateway give one 503 reply; the client then holds back its next login
        // by about five seconds, and the check allows 500 ms of slack.
        GatewayHarness.console("busy 1");
        assertEquals("503", login(ALICE, "alice-pass").code);
        long start = System.currentTimeMillis();
        Map<String, Object> tokens = (Map<String, Object>) login(ALICE, "alice-pass").value;
        assertTrue(System.currentTimeMillis() - start >= 4_500);

        GatewayHarness.console("busy 1");
        // The busy reply does not use up the refresh token: the deferred retry with the same token
        // still succeeds.
        assertEquals("503", app.call("Client.refreshToken", AppHarness.args("username", ALICE, "refreshToken", tokens.get("refreshToken"))).code);
        start = System.currentTimeMillis();
        assertEquals("success", app.call("Client.refreshToken", AppHarness.args("username", ALICE, "refreshToken", tokens.get("refreshToken"))).kind);
        assertTrue(System.currentTimeMillis() - start >= 4_500);
    }
}
