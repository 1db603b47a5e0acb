/*
 * Exercises the Messaging.* bridge calls of two apps that are connected and logged in before every
 * test and disconnected after it, against the gateway harness's chat service. The helpers turn a
 * reply into its success map or its error code, and send returns a Reply that fills in later, so a
 * test can keep several requests in flight. Events the server pushes that no call is waiting for
 * are emitted on the STREAM channel, where awaitEvent waits for one and find looks one up.
 * Sequence numbers come back as Long, hence 2L and 3L in the asserts.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.bridge.AppHarness;
import app.bridge.AppHarness.Reply;
import app.bridge2.EventEmitter;
import com.google.gson.Gson;
import com.melbevex.sdk.internal.proto.ChatEvent;
import gateway.GatewayHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Messaging.* calls of two logged-in apps (alice, bob) against the gateway stand-in's chat service. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    static final String ALICE = "alice@demo.acc.melbevex.com";
    static final String BOB = "bob@demo.acc.melbevex.com";
    /**
     * The channel that events with no waiting call are emitted on.
     */
    static final String STREAM = EventEmitter.MESSAGING_EVENTS;

    AppHarness alice;
    AppHarness bob;

    @Before
    public void logIn() throws Exception {
        alice = loggedIn(ALICE, "alice-pass");
        bob = loggedIn(BOB, "bob-pass");
    }

    /** Leaves no session behind: the far party's console finds sessions by user. */
    @After
    public void logOut() {
        alice.call("Client.disconnect", null);
        bob.call("Client.disconnect", null);
    }

    static AppHarness loggedIn(String user, String password) throws Exception {
        return logIn(new AppHarness(), user, password);
    }

    static AppHarness logIn(AppHarness app, String user, String password) throws Exception {
        // Only the kind is checked, so any success value is accepted.
        assertEquals("success", app.call("Client.connect", AppHarness.args("servers", List.of(GatewayHarness.start()))).kind);
        assertEquals("success", app.call("Client.login", AppHarness.args("username", user, "password", password)).kind);
        return app;
    }

    /** Calls Messaging.method and returns its successful reply's map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> ok(AppHarness app, String method, Object... keysAndValues) {
        Reply reply = app.call("Messaging." + method, AppHarness.args(keysAndValues));
        // The reply goes into the assert message, so a failure shows what actually came back.
        assertEquals(method + ": " + reply, "success", reply.kind);
        return (Map<String, Object>) reply.value;
    }

    static String error(AppHarness app, String method, Object... keysAndValues) {
        Reply reply = app.call("Messaging." + method, AppHarness.args(keysAndValues));
        assertEquals(method + ": " + reply, "error", reply.kind);
        // The code is a string such as "1002", which is how the tests compare it.
        return reply.code;
    }

    /** Sends the call without waiting: the reply fills in when the main looper is idled. */
    static Reply send(AppHarness app, String method, Object... keysAndValues) {
        return app.send("Messaging." + method, AppHarness.args(keysAndValues));
    }

    @SuppressWarnings("unchecked")
    static Object at(Object map, String... keys) {
        for (String key : keys) {
            // Each key goes one map level down; if a key is missing partway, the next step calls
            // get on null and throws a NullPointerException.
            map = ((Map<String, Object>) map).get(key);
        }
        return map;
    }

    static List<Object> names(Object conversation) {
        List<Object> names = new ArrayList<>();
        // Order follows the server's list, which the asserts below expect to start with the
        // creator.
        for (Object participant : (List<?>) at(conversation, "participants")) {
            names.add(at(participant, "name"));
        }
        return names;
    }

    String conversationWithBob() {
        // A private conversation titled "chat" with the bob app's user as the only other
        // participant.
        return (String) ok(alice, "createConversation", "title", "chat", "participants", List.of(BOB)).get("uuid");
    }

    @Test
    public void usersAreFetchedEditedAndTheirStatusSet() {
        assertEquals("Bob Example", at(ok(alice, "getUser", "name", BOB), "user", "displayName"));
        // getUsers replies with a list in request order, one entry per user, each carrying the
        // user and the action.
        Reply users = alice.call("Messaging.getUsers", AppHarness.args("users", List.of(BOB, ALICE)));
        List<?> list = (List<?>) users.value;
        assertEquals(2, list.size());
        assertEquals(BOB, at(list.get(0), "user", "name"));
        assertEquals("GET_USERS", at(list.get(1), "action"));
        Map<String, Object> edited = ok(bob, "editUser", "customData", Map.of("team", "blue"));
        assertEquals(Map.of("team", "blue"), at(edited, "user", "customData"));
        assertEquals("EDIT_USER", edited.get("action"));
        // setStatus echoes the new state as isOnline, for both true and false.
        assertEquals(true, ok(alice, "setStatus", "online", true).get("isOnline"));
        assertEquals(false, ok(alice, "setStatus", "online", false).get("isOnline"));
    }

    @Test
    public void conversationsAreCreatedFetchedEditedJoinedAndLeft() {
        Map<String, Object> created = ok(alice, "createConversation", "title", "plans", "participants", List.of(BOB));
        String uuid = (String) created.get("uuid");
        assertEquals(List.of(ALICE, BOB), names(created));
        assertEquals("CREATE_CONVERSATION", created.get("action"));
        // A public conversation whose only participant is its creator.
        String open = (String) ok(alice, "createConversation", "title", "open", "isPublic", true).get("uuid");
        assertEquals("plans", ok(bob, "getConversation", "conversation", uuid).get("title"));
        List<?> both = (List<?>) bob.call("Messaging.getConversations", AppHarness.args("conversations", List.of(uuid, open))).value;
        assertEquals(List.of(uuid, open), List.of(at(both.get(0), "uuid"), at(both.get(1), "uuid")));
        // The public list holds uuids, so contains works on the uuid string.
        assertTrue(((List<?>) ok(bob, "getPublicConversations").get("conversationList")).contains(open));
        // An edit leaves the participants to their own requests.
        Map<String, Object> renamed = ok(alice, "editConversation", "uuid", uuid, "title", "plans 2", "participants", List.of());
        assertEquals("plans 2", renamed.get("title"));
        assertEquals(List.of(ALICE, BOB), names(renamed));
        // Join and leave each return the conversation as it is after the change.
        assertEquals(List.of(ALICE, BOB), names(ok(bob, "joinConversation", "conversation", open)));
        assertEquals(List.of(ALICE), names(ok(bob, "leaveConversation", "conversation", open)));
        // Participants are passed as maps with a name; editParticipants can also set canWrite, and
        // bob's entry is at index 1 because the creator comes first.
        assertEquals(List.of(ALICE, BOB), names(ok(alice, "addParticipants", "conversation", open, "participants", List.of(Map.of("name", BOB)))));
        Map<String, Object> edited = ok(alice, "editParticipants", "conversation", open, "participants", List.of(Map.of("name", BOB, "canWrite", false)));
        assertEquals(false, at(((List<?>) edited.get("participants")).get(1), "canWrite"));
        assertEquals(List.of(ALICE), names(ok(alice, "removeParticipants", "conversation", open, "participants", List.of(Map.of("name", BOB)))));
    }

    @Test
    public void messagesAreSentEditedRemovedReadAndRetransmitted() {
        String uuid = conversationWithBob();
        Map<String, Object> sent = ok(alice, "sendMessage", "conversation", uuid, "text", "hi");
        String message = (String) at(sent, "message", "uuid");
        assertEquals("hi", at(sent, "message", "text"));
        // The first message has sequence 2 and its edit 3, the range retransmitEvents replays
        // below.
        assertEquals(2L, sent.get("sequence"));
        Map<String, Object> edited = ok(alice, "editMessage", "conversation", uuid, "uuid", message, "text", "hello");
        assertEquals("hello", at(edited, "message", "text"));
        assertEquals("EDIT_MESSAGE", edited.get("action"));
        assertEquals(message, at(ok(alice, "removeMessage", "conversation", uuid, "uuid", message), "message", "uuid"));
        // isRead echoes the sequence that was marked read.
        assertEquals(3L, ok(bob, "isRead", "conversation", uuid, "sequence", 3).get("sequence"));
        // Only sequences 2 to 3 are replayed, so the removal that came after them is not included.
        Map<String, Object> events = ok(bob, "retransmitEvents", "conversation", uuid, "from", 2, "to", 3);
        assertEquals(2L, events.get("from"));
        List<Object> names = new ArrayList<>();
        for (Object event : (List<?>) events.get("events")) {
            names.add(at(event, "event"));
        }
        assertEquals(List.of("onSendMessage", "onEditMessage"), names);
    }

    /** The two 10 s rules share one wait: the typing window and the response timeout. */
    @Test
    public void typingWindowLiftsAfterTenSecondsAndUnansweredRequestsTimeOut() {
        String uuid = conversationWithBob();
        // The first typing notice succeeds; a second one inside the 10 s window is refused with
        // 10000, and a notice with no conversation gets the same code.
        assertEquals(uuid, ok(alice, "typingMessage", "conversation", uuid).get("conversation"));
        assertEquals("10000", error(alice, "typingMessage", "conversation", uuid));
        assertEquals("10000", error(alice, "typingMessage"));
        // The stand-in answers getUsers and getConversations with one event per item: none here.
        Reply conversations = send(alice, "getConversations", "conversations", List.of());
        // With an empty list nothing ever answers, so the call fails with 10002 after the response
        // timeout; the request sent just before it times out the same way.
        assertEquals("10002", error(alice, "getUsers", "users", List.of()));
        AppHarness.idleUntil(() -> conversations.kind != null, "getConversations got no reply");
        assertEquals("10002", conversations.code);
        // Waiting out the timeout also took longer than the typing window, so typing is allowed
        // again.
        assertEquals(uuid, ok(alice, "typingMessage", "conversation", uuid).get("conversation"));
    }

    @Test
    public void subscriptionsAndNotificationsAreManaged() {
        // subscribe echoes the users it subscribed to as items.
        assertEquals(List.of(ALICE), ok(bob, "subscribe", "users", List.of(ALICE)).get("items"));
        assertTrue(((List<?>) ok(bob, "getSubscriptionList").get("items")).contains(ALICE));
        // a list that no call waits for goes to the stream
        bob.activity.plugin.messaging.manager.onMessage(new Gson().fromJson(
                "{\"event\":\"onGetSubscriptionList\",\"payload\":{\"users\":[\"" + ALICE + "\"]}}", ChatEvent.class));
        assertEquals(List.of(ALICE), at(bob.awaitEvent(STREAM, "onGetSubscriptionList"), "event", "items"));
        // Bob is subscribed to alice, so her edit is pushed to bob's stream.
        ok(alice, "editUser", "displayName", "Alice");
        assertEquals(ALICE, at(bob.awaitEvent(STREAM, "onEditUser"), "event", "user", "name"));
        assertEquals(List.of(ALICE), ok(bob, "unsubscribe", "users", List.of(ALICE)).get("items"));
        assertTrue(!((List<?>) ok(bob, "getSubscriptionList").get("items")).contains(ALICE));
        // manageNotification echoes the event names it was given.
        assertEquals(List.of("onSendMessage"), ok(bob, "manageNotification", "notifications", List.of("onSendMessage")).get("items"));
    }

    @Test
    public void pushedEventsReachTheStreamWhenNoCallWaits() {
        String uuid = conversationWithBob();
        // Creating the conversation is enough to push onCreateConversation to bob, with type 1 for
        // this conversation.
        Map<String, Object> created = bob.awaitEvent(STREAM, "onCreateConversation");
        assertEquals(uuid, at(created, "event", "uuid"));
        assertEquals(1, at(created, "event", "type"));
        ok(alice, "sendMessage", "conversation", uuid, "text", "ping");
        assertEquals("ping", at(bob.awaitEvent(STREAM, "onSendMessage"), "event", "message", "text"));
        ok(alice, "typingMessage", "conversation", uuid);
        assertEquals(uuid, at(bob.awaitEvent(STREAM, "onTyping"), "event", "conversation"));
        ok(alice, "isRead", "conversation", uuid, "sequence", 2);
        // This event reaches the stream under the name "isRead", without an "on" prefix.
        assertEquals(2L, at(bob.awaitEvent(STREAM, "isRead"), "event", "sequence"));
        ok(bob, "leaveConversation", "conversation", uuid);
        // Bob leaving pushes onEditConversation to alice, listing only her as participant.
        assertEquals(List.of(ALICE), names(at(alice.awaitEvent(STREAM, "onEditConversation"), "event")));
        // A call's own answer goes to the call only.
        assertNull(alice.find(STREAM, "onSendMessage"));
    }

    @Test
    public void serverErrorsAreRepliedAndLogoutFailsEveryPendingRequest() throws Exception {
        String uuid = conversationWithBob();
        // Codes: 1002 for an unknown user even when only one of several is unknown, 1003 for an
        // unknown conversation, 1005 for an unknown message, 1004 for sending into a conversation
        // alice is not part of.
        assertEquals("1002", error(alice, "getUser", "name", "nobody@demo.acc.melbevex.com"));
        assertEquals("1002", error(alice, "getUsers", "users", List.of(BOB, "nobody@demo.acc.melbevex.com")));
        assertEquals("1003", error(alice, "getConversations", "conversations", List.of(uuid, "none")));
        assertEquals("1005", error(alice, "editMessage", "conversation", uuid, "uuid", "none", "text", "x"));
        assertEquals("1004", error(alice, "sendMessage", "conversation", ok(bob, "createConversation", "title", "b").get("uuid"), "text", "x"));
        // Opens a typing window that the logout below must end.
        ok(alice, "typingMessage", "conversation", uuid);
        // The requests go out one every 100 ms: the last ones are still queued at the logout.
        List<Reply> pending = new ArrayList<>();
        // Index 0 is this getUsers request and index 20 the last getConversation, the two the
        // asserts check.
        pending.add(send(alice, "getUsers", "users", List.of()));
        for (int i = 0; i < 20; i++) {
            pending.add(send(alice, "getConversation", "conversation", uuid));
        }
        // The disconnect itself succeeds, while the requests still queued are failed with 10003.
        assertEquals("success", alice.call("Client.disconnect", null).kind);
        AppHarness.idleUntil(() -> pending.stream().allMatch(reply -> reply.kind != null), "a request got no reply");
        assertEquals("10003", pending.get(0).code);
        assertEquals("10003", pending.get(20).code);
        // The logout also ended the typing window.
        logIn(alice, ALICE, "alice-pass");
        // This notice succeeds straight after logging in again, which inside the 10 s window is
        // possible only because the logout ended it.
        ok(alice, "typingMessage", "conversation", uuid);
    }
}
