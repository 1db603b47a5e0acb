/*
 * Base for call tests: before each test it connects the app to the gateway harness, logs in and
 * keeps the gateway's session id, which console commands address. After each test it disconnects
 * and drains the main looper. A test must call ring first, because ring sets callId, and far,
 * farCall, event and call all use callId to address the call. Replies and log lines are waited for
 * by idling the harness until a condition holds. The log helpers search the SDK's log-event stream
 * for JSON message fragments.
 */
package app.call;

import app.bridge.AppHarness;
import app.bridge2.CallHandler;
import app.gateway.GatewayConnection;

import gateway.GatewayHarness;

import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.Map;

/** A logged-in app with one call the far party rings through the gateway stand-in. */
public abstract class CallTestBase {
    protected AppHarness app;
    /**
     * Set by ring from the incomingCall event, and null until then.
     */
    protected String callId;
    protected String sessionId;

    @Before
    public void connectAndLogIn() throws Exception {
        app = new AppHarness();
        app.call("Client.connect", AppHarness.args("servers", List.of(GatewayHarness.start())));
        app.call("Client.login", AppHarness.args("username", "alice@demo.acc.melbevex.com", "password", "alice-pass"));
        // Read from the live gateway connection after login; the console's ring command targets
        // this id.
        sessionId = ((GatewayConnection) app.activity.plugin.session.connection.connection).reconnector.id;
    }

    /** The reply comes once the calls have ended, so their audio shutdown runs in this test. */
    @After
    public void disconnect() {
        AppHarness.Reply disconnected = app.send("Client.disconnect", null);
        AppHarness.idleUntil(() -> disconnected.kind != null, "no disconnect reply");
        // Runs what the disconnect posted to the main looper, such as the audio shutdown, before
        // the next test starts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The far party rings this session; returns the incomingCall event. */
    protected Map<String, Object> ring(String options) {
        GatewayHarness.console("ring " + sessionId + " " + options);
        Map<String, Object> incoming = app.awaitEvent("app.bridge/incomingCallEvents", "incomingCall");
        callId = (String) incoming.get("callId");
        return incoming;
    }

    /** Rings, answers and has the far party report the call connected. */
    protected void connectedCall(String options, Object... answerArgs) {
        ring(options);
        reply(call("Call.answer", answerArgs));
        // The far side's line shows " answered " only once the client's accept has reached it, so
        // connect is not sent before the answer.
        AppHarness.idleUntil(() -> farCall().contains(" answered "), "not answered: " + farCall());
        far("connect");
        event("callConnected");
    }

    /** A console call command on this call ("connect", "reinvite hold", ...). */
    protected void far(String command) {
        int space = command.indexOf(' ');
        // Inserts callId after the first word and keeps the rest: "reinvite hold" becomes
        // "reinvite <callId> hold", and "connect" becomes "connect <callId>".
        GatewayHarness.console(space < 0 ? command + " " + callId : command.substring(0, space) + " " + callId + command.substring(space));
    }

    /** The far party's view of this call. */
    protected String farCall() {
        // Returns the first line that starts with callId, or "" once the far party no longer lists
        // the call.
        for (String line : GatewayHarness.calls().split("\n")) {
            if (line.startsWith(callId)) {
                return line;
            }
        }
        return "";
    }

    protected Map<String, Object> event(String name) {
        return app.awaitEvent(CallHandler.CHANNEL_PREFIX + callId, name);
    }

    /** Calls a Call.* method on this call without waiting for its reply. */
    protected AppHarness.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = AppHarness.args(keysAndValues);
        // Put after the caller's pairs, so a callId passed among them is overwritten.
        args.put("callId", callId);
        return app.send(method, args);
    }

    /** Idles until the reply has come and returns it as text ("success null", "error CODE ..."). */
    protected static String reply(AppHarness.Reply reply) {
        AppHarness.idleUntil(() -> reply.kind != null, "no reply");
        // An error keeps only its code, so a result such as "error ERROR_INVALID_ARGUMENTS"
        // compares exactly.
        return reply.kind.equals("error") ? "error " + reply.code : reply.toString();
    }

    /** Idles until an SDK log line containing text has come, and returns it. */
    protected String log(String text) {
        // A one-element array lets the lambda hand the match out of the wait.
        String[] found = new String[1];
        AppHarness.idleUntil(() -> (found[0] = findLog(text)) != null, "no log line with " + text);
        return found[0];
    }

    protected String findLog(String text) {
        for (Object event : app.eventsOn("app.bridge/logEvents")) {
            Object message = ((Map<?, ?>) event).get("logMessage");
            if (message != null && message.toString().contains(text)) {
                return message.toString();
            }
        }
        return null;
    }

    /** The last message the client sent with this RPC name. */
    protected String sent(String name) {
        return lastLog("\"name\":\"" + name + "\"");
    }

    protected String lastLog(String text) {
        // Waits until at least one line matches, then scans all of them so the newest match wins,
        // for example a second ReInvite rather than the first.
        log(text);
        String last = null;
        for (Object event : app.eventsOn("app.bridge/logEvents")) {
            Object message = ((Map<?, ?>) event).get("logMessage");
            if (message != null && message.toString().contains(text)) {
                last = message.toString();
            }
        }
        return last;
    }
}
