// Stand-in for the chat service of the calling cloud (not the real cloud): users, conversations,
// participants, messages and subscriptions kept in memory.
package gateway;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Answers each chat request ({service: "chat", event, request_uuid, payload}) with the event the
 * client reads, under the request's request_uuid, and pushes the event without an id to the other
 * participants' sessions. Every event's payload carries seq (the conversation's sequence number,
 * 0 for user events) and type (0 for the requester's own answer, 1 for a push). A request that
 * cannot be done is answered with onError {code, description}.
 */
final class ChatService {
    static final int NOT_LOGGED_IN = 1001;
    static final int NO_USER = 1002;
    static final int NO_CONVERSATION = 1003;
    static final int NOT_PARTICIPANT = 1004;
    static final int NO_MESSAGE = 1005;
    static final int INVALID_ARGUMENTS = 1006;
    static final int UNKNOWN_REQUEST = 1007;

    /** A request that cannot be done. */
    static final class ChatError extends RuntimeException {
        final int code;

        ChatError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private final GatewayServer server;
    /** User records (name, displayName, customData, conversations), by user. */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, List<Object>> subscriptions = new LinkedHashMap<>();
    private final Map<String, Object> notifications = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> conversations = new LinkedHashMap<>();
    /** Messages by conversation and uuid. */
    private final Map<String, Map<String, Map<String, Object>>> messages = new LinkedHashMap<>();
    /** Every conversation event ({event, seq, payload}), for retransmitEvents. */
    private final Map<String, List<Map<String, Object>>> history = new LinkedHashMap<>();

    ChatService(GatewayServer server) {
        this.server = server;
    }

    /** Called under the requester's session lock; pushes are sent from the server's timer thread. */
    synchronized void onRequest(GatewaySession session, JsonObject request) {
        String event = request.has("event") ? request.get("event").getAsString() : "";
        String id = request.has("request_uuid") && !request.get("request_uuid").isJsonNull() ? request.get("request_uuid").getAsString() : null;
        Map<String, Object> args = request.has("payload") && request.get("payload").isJsonObject()
                ? server.gson.fromJson(request.get("payload"), new TypeToken<Map<String, Object>>() { }.getType())
                : new LinkedHashMap<>();
        try {
            if (session.user == null) {
                throw new ChatError(NOT_LOGGED_IN, "Client is not logged in.");
            }
            handle(session, event, id, args);
        } catch (ChatError e) {
            server.log(session.logPrefix() + "chat " + event + " failed: " + e.code + " " + e.getMessage());
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", e.code);
            body.put("description", e.getMessage());
            send(session, "onError", id, body, 0);
        }
    }

    private void handle(GatewaySession session, String event, String id, Map<String, Object> args) {
        String me = session.user;
        switch (event) {
            case "getUser":
                send(session, "onGetUser", id, Map.of("user", user(string(args, "name"))), 0);
                break;
            case "getUsers": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Object name : list(args, "users")) {
                    found.add(user(String.valueOf(name)));
                }
                for (Map<String, Object> user : found) {
                    send(session, "onGetUser", id, Map.of("user", user), 0);
                }
                break;
            }
            case "editUser": {
                Map<String, Object> user = user(me);
                copy(args, user, "displayName", "customData");
                notifyUser(session, me, "onEditUser", id, Map.of("user", user));
                break;
            }
            case "setStatus": {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("user", me);
                body.put("online", Boolean.TRUE.equals(args.get("online")));
                notifyUser(session, me, "onSetStatus", id, body);
                break;
            }
            case "subscribe":
            case "unsubscribe": {
                List<Object> subscribed = subscriptions.computeIfAbsent(me, k -> new ArrayList<>());
                List<Object> names = list(args, "users");
                for (Object name : names) {
                    user(String.valueOf(name));
                    subscribed.remove(name);
                    if (event.equals("subscribe")) {
                        subscribed.add(name);
                    }
                }
                send(session, event.equals("subscribe") ? "onSubscribe" : "onUnsubscribe", id, Map.of("users", names), 0);
                break;
            }
            case "getSubscriptionList":
                send(session, "onGetSubscriptionList", id, Map.of("users", subscriptions.getOrDefault(me, List.of())), 0);
                break;
            case "manageNotification":
                notifications.put(me, list(args, "notifications"));
                send(session, "onManageNotification", id, Map.of("notifications", notifications.get(me)), 0);
                break;
            case "createConversation": {
                Map<String, Object> conversation = new LinkedHashMap<>();
                conversation.put("uuid", UUID.randomUUID().toString());
                conversation.put("title", args.get("title"));
                conversation.put("isPublic", Boolean.TRUE.equals(args.get("isPublic")));
                conversation.put("customData", args.get("customData") != null ? args.get("customData") : new LinkedHashMap<>());
                conversation.put("participants", new ArrayList<>());
                conversation.put("createdTime", System.currentTimeMillis() / 1000);
                conversation.put("lastSequence", 0L);
                addParticipant(conversation, Map.of("name", me));
                for (Object participant : list(args, "participants")) {
                    addParticipant(conversation, participantMap(participant));
                }
                conversations.put((String) conversation.get("uuid"), conversation);
                notifyConversation(session, conversation, "onCreateConversation", id, Map.of("conversation", conversation));
                break;
            }
            case "getConversation":
                send(session, "onGetConversation", id, Map.of("conversation", visible(me, string(args, "conversation"))), 0);
                break;
            case "getConversations": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Object uuid : list(args, "conversations")) {
                    found.add(visible(me, String.valueOf(uuid)));
                }
                for (Map<String, Object> conversation : found) {
                    send(session, "onGetConversation", id, Map.of("conversation", conversation), 0);
                }
                break;
            }
            case "getPublicConversations": {
                List<Object> uuids = new ArrayList<>();
                for (Map<String, Object> conversation : conversations.values()) {
                    if (Boolean.TRUE.equals(conversation.get("isPublic"))) {
                        uuids.add(conversation.get("uuid"));
                    }
                }
                send(session, "onGetPublicConversations", id, Map.of("conversations", uuids), 0);
                break;
            }
            case "editConversation": {
                Map<String, Object> conversation = member(me, string(args, "uuid"));
                copy(args, conversation, "title", "isPublic", "customData");
                notifyConversation(session, conversation, "onEditConversation", id, Map.of("conversation", conversation));
                break;
            }
            case "joinConversation":
            case "leaveConversation": {
                String uuid = string(args, "conversation");
                Map<String, Object> conversation = event.equals("joinConversation") ? visible(me, uuid) : member(me, uuid);
                List<Map<String, Object>> before = new ArrayList<>(participants(conversation));
                if (event.equals("joinConversation")) {
                    addParticipant(conversation, Map.of("name", me));
                } else {
                    participants(conversation).removeIf(p -> me.equals(p.get("name")));
                }
                notifyConversation(session, conversation, before, "onEditConversation", id, Map.of("conversation", conversation));
                break;
            }
            case "addParticipants":
            case "editParticipants":
            case "removeParticipants": {
                Map<String, Object> conversation = member(me, string(args, "conversation"));
                List<Map<String, Object>> before = new ArrayList<>(participants(conversation));
                for (Object item : list(args, "participants")) {
                    Map<String, Object> participant = participantMap(item);
                    String name = String.valueOf(participant.get("name"));
                    user(name);
                    if (event.equals("addParticipants")) {
                        addParticipant(conversation, participant);
                    } else if (event.equals("removeParticipants")) {
                        participants(conversation).removeIf(p -> name.equals(p.get("name")));
                    } else {
                        for (Map<String, Object> p : participants(conversation)) {
                            if (name.equals(p.get("name"))) {
                                p.putAll(participant);
                            }
                        }
                    }
                }
                notifyConversation(session, conversation, before, "onEditConversation", id, Map.of("conversation", conversation));
                break;
            }
            case "sendMessage":
            case "editMessage":
            case "removeMessage": {
                String uuid = string(args, "conversation");
                Map<String, Object> conversation = member(me, uuid);
                Map<String, Map<String, Object>> stored = messages.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
                Map<String, Object> message;
                if (event.equals("sendMessage")) {
                    message = new LinkedHashMap<>();
                    message.put("uuid", UUID.randomUUID().toString());
                    message.put("conversation", uuid);
                    message.put("sender", me);
                    stored.put((String) message.get("uuid"), message);
                } else {
                    message = stored.get(string(args, "uuid"));
                    if (message == null) {
                        throw new ChatError(NO_MESSAGE, "Message not found.");
                    }
                    if (event.equals("removeMessage")) {
                        stored.remove(message.get("uuid"));
                    }
                }
                if (!event.equals("removeMessage")) {
                    copy(args, message, "text", "payload");
                }
                message.put("sequence", ((Number) conversation.get("lastSequence")).longValue() + 1);
                String reply = event.equals("sendMessage") ? "onSendMessage" : event.equals("editMessage") ? "onEditMessage" : "onRemoveMessage";
                notifyConversation(session, conversation, reply, id, Map.of("message", message));
                break;
            }
            case "typingMessage":
            case "isRead": {
                String uuid = string(args, "conversation");
                Map<String, Object> conversation = member(me, uuid);
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("conversation", uuid);
                if (event.equals("isRead")) {
                    message.put("sequence", args.get("sequence"));
                }
                String reply = event.equals("isRead") ? "isRead" : "onTyping";
                for (GatewaySession other : sessionsOf(participants(conversation), session)) {
                    push(other, reply, Map.of("message", message, "user", me));
                }
                send(session, reply, id, Map.of("message", message, "user", me), 0);
                break;
            }
            case "retransmitEvents": {
                String uuid = string(args, "conversation");
                member(me, uuid);
                long from = args.get("from") instanceof Number ? ((Number) args.get("from")).longValue() : 0;
                long to = args.get("to") instanceof Number ? ((Number) args.get("to")).longValue() : Long.MAX_VALUE;
                List<Map<String, Object>> events = new ArrayList<>();
                for (Map<String, Object> past : history.getOrDefault(uuid, List.of())) {
                    long seq = ((Number) past.get("seq")).longValue();
                    if (seq >= from && seq <= to) {
                        events.add(past);
                    }
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("from", from);
                body.put("to", Math.min(to, ((Number) member(me, uuid).get("lastSequence")).longValue()));
                body.put("events", events);
                send(session, "onRetransmitEvents", id, body, 0);
                break;
            }
            default:
                throw new ChatError(UNKNOWN_REQUEST, "Unknown request: " + event);
        }
    }

    /** A known user's record, made on first use from the accounts. */
    private Map<String, Object> user(String name) {
        Accounts.Account account = server.accounts.find(name);
        if (account == null) {
            throw new ChatError(NO_USER, "User not found: " + name);
        }
        return users.computeIfAbsent(name, k -> {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("name", account.user);
            user.put("displayName", account.displayName);
            user.put("customData", new LinkedHashMap<>());
            user.put("conversations", new ArrayList<>());
            return user;
        });
    }

    private Map<String, Object> conversation(String uuid) {
        Map<String, Object> conversation = uuid == null ? null : conversations.get(uuid);
        if (conversation == null) {
            throw new ChatError(NO_CONVERSATION, "Conversation not found: " + uuid);
        }
        return conversation;
    }

    /** A conversation the user takes part in, or may join. */
    private Map<String, Object> visible(String me, String uuid) {
        Map<String, Object> conversation = conversation(uuid);
        if (!Boolean.TRUE.equals(conversation.get("isPublic")) && !isParticipant(conversation, me)) {
            throw new ChatError(NOT_PARTICIPANT, "Not a participant of " + uuid);
        }
        return conversation;
    }

    private Map<String, Object> member(String me, String uuid) {
        Map<String, Object> conversation = conversation(uuid);
        if (!isParticipant(conversation, me)) {
            throw new ChatError(NOT_PARTICIPANT, "Not a participant of " + uuid);
        }
        return conversation;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> participants(Map<String, Object> conversation) {
        return (List<Map<String, Object>>) conversation.get("participants");
    }

    private static boolean isParticipant(Map<String, Object> conversation, String name) {
        for (Map<String, Object> participant : participants(conversation)) {
            if (Objects.equals(name, participant.get("name"))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void addParticipant(Map<String, Object> conversation, Map<String, Object> participant) {
        String name = String.valueOf(participant.get("name"));
        if (!isParticipant(conversation, name)) {
            participants(conversation).add(new LinkedHashMap<>(participant));
            ((List<Object>) user(name).get("conversations")).add(conversation.get("uuid"));
        }
    }

    /** A participant given as a name or as {name, ...}. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> participantMap(Object item) {
        if (item instanceof Map) {
            if (((Map<String, Object>) item).get("name") == null) {
                throw new ChatError(INVALID_ARGUMENTS, "A participant needs a name.");
            }
            return new LinkedHashMap<>((Map<String, Object>) item);
        }
        Map<String, Object> participant = new LinkedHashMap<>();
        participant.put("name", String.valueOf(item));
        return participant;
    }

    private static String string(Map<String, Object> args, String key) {
        if (!(args.get(key) instanceof String)) {
            throw new ChatError(INVALID_ARGUMENTS, "Missing " + key + ".");
        }
        return (String) args.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> args, String key) {
        return args.get(key) instanceof List ? (List<Object>) args.get(key) : new ArrayList<>();
    }

    /** Copies the values given; a null changes nothing. */
    private static void copy(Map<String, Object> from, Map<String, Object> to, String... keys) {
        for (String key : keys) {
            if (from.get(key) != null) {
                to.put(key, from.get(key));
            }
        }
    }

    /** Answers the requester and tells the user's subscribers. */
    private void notifyUser(GatewaySession session, String user, String event, String id, Map<String, Object> body) {
        for (Map.Entry<String, List<Object>> entry : subscriptions.entrySet()) {
            if (entry.getValue().contains(user)) {
                for (GatewaySession other : server.sessions.values()) {
                    if (other != session && entry.getKey().equals(other.user)) {
                        push(other, event, body);
                    }
                }
            }
        }
        send(session, event, id, body, 0);
    }

    private void notifyConversation(GatewaySession session, Map<String, Object> conversation, String event, String id, Map<String, Object> body) {
        notifyConversation(session, conversation, participants(conversation), event, id, body);
    }

    /**
     * A conversation event: it takes the conversation's next sequence number and goes into its
     * history; the requester is answered and the participants (before and after the change) are
     * told.
     */
    private void notifyConversation(GatewaySession session, Map<String, Object> conversation, List<Map<String, Object>> before, String event, String id, Map<String, Object> body) {
        long seq = ((Number) conversation.get("lastSequence")).longValue() + 1;
        conversation.put("lastSequence", seq);
        // Pushes and the history get copies: the records change with later requests.
        String json = server.gson.toJson(body);
        Map<String, Object> past = server.gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        past.put("event", event);
        past.put("seq", seq);
        history.computeIfAbsent((String) conversation.get("uuid"), k -> new ArrayList<>()).add(past);
        List<Map<String, Object>> told = new ArrayList<>(before);
        told.addAll(participants(conversation));
        for (GatewaySession other : sessionsOf(told, session)) {
            push(other, event, withSeq(server.gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType()), seq, 1));
        }
        send(session, event, id, withSeq(body, seq, 0), -1);
    }

    private static Map<String, Object> withSeq(Map<String, Object> body, long seq, int type) {
        Map<String, Object> map = new LinkedHashMap<>(body);
        map.put("seq", seq);
        map.put("type", type);
        return map;
    }

    /** The logged-in sessions of the given participants, but the requester's. */
    private List<GatewaySession> sessionsOf(List<Map<String, Object>> participants, GatewaySession requester) {
        List<GatewaySession> found = new ArrayList<>();
        for (GatewaySession other : server.sessions.values()) {
            if (other == requester || other.user == null || found.contains(other)) {
                continue;
            }
            for (Map<String, Object> participant : participants) {
                if (other.user.equals(participant.get("name"))) {
                    found.add(other);
                    break;
                }
            }
        }
        return found;
    }

    /** A pushed event, sent from the timer thread so that no two session locks are held at once. */
    private void push(GatewaySession other, String event, Map<String, Object> body) {
        Map<String, Object> pushed = body.containsKey("type") ? body : withSeq(body, 0, 1);
        server.timer.execute(() -> send(other, event, null, pushed, -1));
    }

    /**
     * Sends {"type":"msg","seq":n,"payload":{"service":"chat","event":...,"request_uuid":...,"payload":...}}
     * and keeps it until acked. type below 0 leaves body as it is; otherwise seq 0 and type are added.
     */
    private void send(GatewaySession session, String event, String id, Map<String, Object> body, int type) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("service", "chat");
        payload.put("event", event);
        payload.put("to", session.user);
        payload.put("request_uuid", id);
        payload.put("payload", type < 0 ? body : withSeq(body, 0, type));
        synchronized (session) {
            JsonObject frame = new JsonObject();
            frame.addProperty("type", "msg");
            frame.addProperty("seq", session.nextSeq);
            frame.add("payload", server.gson.toJsonTree(payload));
            String json = frame.toString();
            session.unacked.put(session.nextSeq, json);
            session.nextSeq++;
            server.log(session.logPrefix() + "SEND " + json);
            if (session.socket != null && session.socket.isOpen()) {
                session.socket.send(json);
            }
        }
    }
}
