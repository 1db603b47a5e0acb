/*
 * Bridges the messenger and the Flutter side in both directions. onMethodCall turns each call into
 * a request Runnable for the SDK scheduler, paired with a ResultDispatcher whose kind number picks
 * how the reply is converted. Events that answer no call go out through emit. The constructor
 * registers the object as a messenger listener and as the stream's handler, so it must exist
 * before traffic arrives; onListen and onCancel swap the shared sink that emit reads later. The
 * static map helpers flatten messenger objects into maps the channel can carry.
 */
package app.bridge2;

import android.os.Handler;

import app.channel.EventSink;
import app.channel.MessengerHandle;
import app.channel.MethodCall;
import app.channel.MethodResult;
import app.channel.StreamHandler;
import app.events.EventSource;
import app.messenger.ChatEvent;
import app.messenger.Conversation;
import app.messenger.ConversationList;
import app.messenger.GetConversationsRequest;
import app.messenger.Message;
import app.messenger.MessageEvent;
import app.messenger.MessageListEvent;
import app.messenger.MessageListRequest;
import app.messenger.MessengerEvent;
import app.messenger.MessengerManager;
import app.messenger.Participant;
import app.messenger.ReadStatusEvent;
import app.messenger.RequestSender;
import app.messenger.StatusRequestSender;
import app.task.SwitchTask;
import com.melbevex.sdk.internal.utils.Scheduler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugin's Messaging module: answers "Messaging.*" method calls through the messenger, and
 * sends the events nobody waits for on the messaging event stream. Replies and events reach the
 * Flutter side on the main thread (handler).
 */
public final class EventEmitter implements StreamHandler {
    /**
     * The Flutter side must subscribe with exactly this string; otherwise eventSink stays null and
     * every emitted event is dropped.
     */
    public static final String MESSAGING_EVENTS = "app.bridge/messagingEvents";

    public final MessengerManager manager;
    public final Handler handler;
    /**
     * Written by onListen and onCancel and read inside emit's posted runnable; volatile makes each
     * write visible to that runnable whatever thread it runs on. Null means nobody listens.
     */
    public volatile EventSink eventSink;

    public EventEmitter(MessengerManager manager, MessengerHandle messenger, Handler handler) {
        this.manager = manager;
        this.handler = handler;
        // Registering here lets the manager reach this emitter from construction on; nothing in
        // this class removes it again.
        manager.listeners.add(this);
        messenger.setStreamHandler(MESSAGING_EVENTS, this);
    }

    @Override
    public void onListen(Object arguments, EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    /** Sends an event ({name, event}) on the stream; a stream nobody listens to drops it. */
    public final void emit(Map<String, Object> event) {
        // The sink is read inside the posted runnable, not before posting, so a cancel that lands
        // between emit and the run drops the event instead of sending it to a closed stream.
        handler.post(() -> {
            EventSink sink = eventSink;
            if (sink != null) {
                sink.success(event);
            }
        });
    }

    /**
     * Sends the call's request; the arguments are its payload. The result waits in a
     * ResultDispatcher whose kind fixes how the reply is converted.
     */
    public void onMethodCall(MethodCall call, MethodResult result) {
        // Non-map arguments, null included, become an empty map; the top-level copy is a fresh
        // HashMap, so requests can add or remove keys without touching the channel's own map.
        HashMap args = call.arguments instanceof Map ? new HashMap((Map) call.arguments) : new HashMap();
        Runnable request;
        // Each case only builds the request, and nothing is sent until the scheduler runs it after
        // the switch. The int given to reply is the dispatcher kind. The extra argument given to
        // SwitchTask and RequestSender (an int, a byte, a char or none) picks which of their
        // constructors runs, so both must stay paired with the method name.
        switch (call.method) {
            case "Messaging.getUser":
                request = new SwitchTask(manager, EventSource.GET_USER, reply(result, 10), new Participant(args), 10);
                break;
            case "Messaging.getUsers": {
                // A missing "users" list counts as zero, and that count goes to getUsers together
                // with the whole argument map. The list is read here on the calling thread, while
                // the lambda runs later on the scheduler.
                List users = (List) args.get("users");
                ResultDispatcher dispatcher = reply(result, 22);
                request = () -> manager.getUsers(args, dispatcher, users == null ? 0 : users.size());
                break;
            }
            case "Messaging.editUser":
                request = new SwitchTask(manager, EventSource.EDIT_USER, reply(result, 21), new Participant(args), 10);
                break;
            case "Messaging.setStatus":
                // setStatus and retransmitEvents share StatusRequestSender; only its first
                // argument, 1 or 0, tells them apart.
                request = new StatusRequestSender(1, args, reply(result, 26), manager);
                break;
            case "Messaging.createConversation":
                // The Conversation is built from the call arguments with the matching EventSource,
                // so create and edit differ only in that source and in the dispatcher kind.
                request = new SwitchTask(manager, EventSource.CREATE_CONVERSATION, reply(result, 2), new Conversation(EventSource.CREATE_CONVERSATION, 0, 0, args), 11);
                break;
            case "Messaging.editConversation":
                request = new SwitchTask(manager, EventSource.EDIT_CONVERSATION, reply(result, 3), new Conversation(EventSource.EDIT_CONVERSATION, 0, 0, args), 11);
                break;
            case "Messaging.getConversation":
                request = new RequestSender(manager, EventSource.GET_CONVERSATION, reply(result, 9), args, 5);
                break;
            case "Messaging.getConversations": {
                List conversations = (List) args.get("conversations");
                request = new GetConversationsRequest(conversations == null ? 0 : conversations.size(), args, reply(result, 4), manager);
                break;
            }
            case "Messaging.getPublicConversations":
                request = new RequestSender(manager, reply(result, 5), args, (byte) 0);
                break;
            case "Messaging.joinConversation":
                request = new RequestSender(manager, EventSource.JOIN_CONVERSATION, reply(result, 6), args, 5);
                break;
            case "Messaging.leaveConversation":
                request = new RequestSender(manager, EventSource.LEAVE_CONVERSATION, reply(result, 7), args, 5);
                break;
            case "Messaging.addParticipants":
                request = new RequestSender(manager, EventSource.ADD_PARTICIPANTS, reply(result, 8), args, 5);
                break;
            case "Messaging.editParticipants":
                request = new RequestSender(manager, EventSource.EDIT_PARTICIPANTS, reply(result, 11), args, 5);
                break;
            case "Messaging.removeParticipants":
                request = new RequestSender(manager, EventSource.REMOVE_PARTICIPANTS, reply(result, 12), args, 5);
                break;
            case "Messaging.sendMessage":
                request = new SwitchTask(manager, new Message(args), EventSource.SEND_MESSAGE, reply(result, 15), 12);
                break;
            case "Messaging.editMessage":
                request = new SwitchTask(manager, new Message(args), EventSource.EDIT_MESSAGE, reply(result, 19), 12);
                break;
            case "Messaging.removeMessage":
                request = new RequestSender(manager, reply(result, 20), args, 'r');
                break;
            case "Messaging.typingMessage":
                request = new RequestSender(manager, args, EventSource.TYPING_MESSAGE, reply(result, 13));
                break;
            case "Messaging.isRead":
                request = new RequestSender(manager, args, EventSource.IS_READ, reply(result, 14));
                break;
            case "Messaging.retransmitEvents":
                request = new StatusRequestSender(0, args, reply(result, 16), manager);
                break;
            case "Messaging.subscribe":
                request = new RequestSender(manager, EventSource.SUBSCRIBE, reply(result, 0), args, 2);
                break;
            case "Messaging.unsubscribe":
                request = new RequestSender(manager, EventSource.UNSUBSCRIBE, reply(result, 1), args, 2);
                break;
            case "Messaging.getSubscriptionList":
                request = new RequestSender(manager, EventSource.GET_SUBSCRIPTION_LIST, reply(result, 27), args, 2);
                break;
            case "Messaging.manageNotification":
                request = new RequestSender(manager, reply(result, 28), args);
                break;
            default:
                // Unknown method names are answered at once on this thread; the return skips the
                // scheduler, so nothing is sent.
                result.notImplemented();
                return;
        }
        // Every request leaves the caller's thread here, so onMethodCall returns before the
        // messenger answers, and the result is completed later through its dispatcher.
        Scheduler.getInstance().execute(request);
    }

    private ResultDispatcher reply(MethodResult result, int kind) {
        return new ResultDispatcher(this, result, kind);
    }

    /** The fields every messenger event carries. */
    private static HashMap<String, Object> eventMap(MessengerEvent event) {
        // Every conversion starts from these three keys and adds its own, so a key added here
        // appears in every event map.
        HashMap<String, Object> map = new HashMap<>();
        // A missing event source sends a null "action" rather than throwing; otherwise the enum
        // constant's name is sent.
        map.put("action", event.eventSource == null ? null : event.eventSource.name());
        map.put("sequence", event.token);
        map.put("type", event.type);
        return map;
    }

    public static HashMap<String, Object> conversationToMap(Conversation conversation) {
        HashMap<String, Object> map = eventMap(conversation);
        map.put("uuid", conversation.uuid);
        map.put("title", conversation.title);
        map.put("isPublic", conversation.isPublic);
        // Field values are put as the objects hold them; none is converted here, so they reach the
        // channel codec as they are.
        map.put("participants", conversation.participants);
        map.put("customData", conversation.customData);
        map.put("createdTime", conversation.createdTime);
        map.put("lastSequence", conversation.lastSequence);
        return map;
    }

    public static HashMap<String, Object> conversationListMap(ConversationList list) {
        HashMap<String, Object> map = eventMap(list);
        map.put("conversationList", list.conversations);
        return map;
    }

    public static HashMap<String, Object> messageEventToMap(MessageEvent event) {
        HashMap<String, Object> map = eventMap(event);
        HashMap<String, Object> user = new HashMap<>();
        // The user fields are nested under "user" and read from event.message, which therefore
        // must be non-null.
        user.put("name", event.message.name);
        user.put("displayName", event.message.displayName);
        user.put("customData", event.message.customData);
        user.put("conversations", event.message.conversations);
        map.put("user", user);
        return map;
    }

    public static HashMap<String, Object> messageListEventToMap(MessageListEvent event) {
        HashMap<String, Object> map = eventMap(event);
        map.put("items", event.items);
        return map;
    }

    /** The events a retransmitEvents request got back; they are maps already. */
    public static HashMap<String, Object> messageListRequestToMap(EventEmitter emitter, MessageListRequest request) {
        // The emitter argument is not read; the request's start and end times go out as "from" and
        // "to".
        HashMap<String, Object> map = eventMap(request);
        map.put("from", request.startTime);
        map.put("to", request.endTime);
        map.put("events", request.items);
        return map;
    }

    /** The caller adds "isOnline". */
    public static HashMap<String, Object> readStatusToMap(ReadStatusEvent event) {
        return eventMap(event);
    }

    public static HashMap<String, Object> chatEventToMap(ChatEvent event) {
        HashMap<String, Object> map = eventMap(event);
        // The nested map comes from messageToMap, which adds none of the shared keys, so only the
        // outer map carries action, sequence and type.
        map.put("message", messageToMap(event.message));
        return map;
    }

    /**
     * Builds a plain map without the eventMap keys; its "sequence" is the message's own, not the
     * event token that eventMap stores under the same key.
     */
    public static HashMap<String, Object> messageToMap(Message message) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uuid", message.uuid);
        map.put("conversation", message.conversation);
        map.put("text", message.text);
        map.put("payload", message.payload);
        map.put("sequence", message.sequence);
        return map;
    }
}
