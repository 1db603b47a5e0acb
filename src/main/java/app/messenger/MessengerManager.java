/*
 * Queues chat requests, paces them onto the signaling connection and routes each incoming chat
 * event back to whoever asked. Each request is registered under a fresh UUID in requestActions,
 * may get a handler in one of three maps, gets a timeout in pendingRequests, and then goes into
 * pendingMessages for the fixed-rate sender. onMessage looks that UUID up, builds the reply object
 * and gives it, with the handler taken by takeHandler or gathered by gather, to a notifier task.
 * Each path that ends a request calls clearRequest, so the request's action and its timeout are
 * dropped together.
 */
package app.messenger;

import app.bridge2.DispatchTask;
import app.bridge2.EventEmitter;
import app.bridge2.ResultDispatcher;
import app.call.SessionTask;
import app.events.EventSource;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.ChatMessage;
import com.melbevex.sdk.internal.proto.RpcMessage;
import com.melbevex.sdk.internal.utils.Scheduler;
import signaling.SignalingClient;
import signaling.SignalingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The messenger: sends the chat requests over the gateway connection, one every SEND_INTERVAL_MS,
 * and hands each reply, matched by its request_uuid, to the request's handler; events nobody
 * waits for go to the listeners. Requests, replies and timeouts run on the SDK's callback thread.
 */
public final class MessengerManager implements SignalingListener {
    /**
     * Period of the send task. Ten requests queued at once need about a second to leave.
     */
    static final long SEND_INTERVAL_MS = 100;
    /**
     * Counted from trackRequest. A reply arriving after the timeout finds its handler already
     * removed.
     */
    static final long RESPONSE_TIMEOUT_MS = 10000;

    /** Sends one queued request. */
    public interface Processor {
        void handleMessage(ChatMessage message);
    }

    /**
     * Copy-on-write, so the list can be walked while other threads add or remove listeners.
     */
    public final CopyOnWriteArrayList<EventEmitter> listeners = new CopyOnWriteArrayList<>();
    /** The action of every request still waiting for its reply, by request id. */
    public final ConcurrentHashMap<String, EventSource> requestActions = new ConcurrentHashMap<>();
    /**
     * Handlers of every single-reply request. A request without a handler still has its action
     * tracked.
     */
    public final ConcurrentHashMap<String, ResultDispatcher> requestHandlers = new ConcurrentHashMap<>();
    /**
     * getUsers and getConversations get separate maps because their results arrive as many events
     * that must be gathered first.
     */
    public final ConcurrentHashMap<String, ResultDispatcher> getUsersHandlers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ResultDispatcher> getConversationsHandlers = new ConcurrentHashMap<>();
    /** The results a getUsers or getConversations request has gathered, and how many it still awaits. */
    public final ConcurrentHashMap<String, List> resultLists = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Integer> pendingCounts = new ConcurrentHashMap<>();
    /** The response timeouts, by request id. */
    public final ConcurrentHashMap<String, ScheduledFuture> pendingRequests = new ConcurrentHashMap<>();
    /** The typing windows, by conversation. */
    public final ConcurrentHashMap<String, TimerTask> typingTimers = new ConcurrentHashMap<>();
    /**
     * First in, first out. The send task drains it.
     */
    public final ConcurrentLinkedQueue<ChatMessage> pendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * Null until the first sendRequest. sendRequest schedules a send task only while this is null.
     */
    public volatile ScheduledFuture pendingFuture;
    public final Processor processor;

    public MessengerManager(SignalingClient signaling) {
        // Every queued request finally leaves through signaling.send.
        this.processor = signaling::send;
        // Registering is what makes onMessage and the connection callbacks arrive here.
        signaling.listeners.add(this);
    }

    /** Queues a request; the queue is sent one request at a time. */
    public final void sendRequest(ChatMessage request) {
        pendingMessages.add(request);
        if (pendingFuture == null) {
            // The initial delay of 0 sends the first request at once. Later requests follow at the
            // fixed rate.
            pendingFuture = Scheduler.getInstance().executor.scheduleAtFixedRate(new PendingTaskRunner(this, 0), 0, SEND_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Starts the response timeout of a request: without a reply it fails with 10002. */
    public final void trackRequest(String requestId, EventSource action) {
        // The future is kept by request id so that clearRequest can cancel it when the reply
        // comes.
        pendingRequests.put(requestId, Scheduler.getInstance().schedule(new DispatchTask(this, requestId, action, 24), RESPONSE_TIMEOUT_MS));
    }

    /** Forgets a request's action and stops its response timeout. */
    public final void clearRequest(String requestId) {
        requestActions.remove(requestId);
        ScheduledFuture timeout = pendingRequests.remove(requestId);
        if (timeout != null) {
            // false does not interrupt a timeout that has already started running.
            timeout.cancel(false);
        }
    }

    /**
     * Ends a request that got no reply and returns its handler, whichever map holds it (getUsers
     * and getConversations keep theirs apart), or null.
     */
    public final ResultDispatcher takeTimedOut(String requestId) {
        clearRequest(requestId);
        resultLists.remove(requestId);
        pendingCounts.remove(requestId);
        ResultDispatcher users = getUsersHandlers.remove(requestId);
        ResultDispatcher conversations = getConversationsHandlers.remove(requestId);
        ResultDispatcher handler = requestHandlers.remove(requestId);
        // The single-reply handler wins, then getUsers, then getConversations. All three maps are
        // cleared anyway, so no stale entry remains whichever kind the request was.
        return handler != null ? handler : users != null ? users : conversations;
    }

    /** Hands the error to the handler, or to the listeners when there is none. */
    public final void sendError(MessengerError error, ResultDispatcher handler) {
        // Runs on the scheduler, not on the caller's thread.
        Scheduler.getInstance().execute(new DispatchTask(this, handler, error, 23));
    }

    /** Sends getUsers; each user comes back in its own onGetUser event, and count users are handed over together. */
    public final void getUsers(HashMap payload, ResultDispatcher handler, int count) {
        // The random id is echoed back as the reply's request_uuid, which is how onMessage finds
        // this request.
        String requestId = UUID.randomUUID().toString();
        // Registered before sending, so even a very fast reply finds its action.
        requestActions.put(requestId, EventSource.GET_USERS);
        if (handler != null) {
            getUsersHandlers.put(requestId, handler);
            resultLists.put(requestId, new ArrayList<>());
            // count is how many onGetUser events to wait for. With count 3, the third event ends
            // the request.
            pendingCounts.put(requestId, count);
        }
        // The timeout starts before the request is queued, so time spent waiting in
        // pendingMessages counts too.
        trackRequest(requestId, EventSource.GET_USERS);
        ChatMessage request = new ChatMessage();
        request.name = "getUsers";
        request.request_uuid = requestId;
        request.payload = payload;
        sendRequest(request);
    }

    @Override
    public final void onMessage(RpcMessage message) {
        // Other RPC messages are ignored. The proto ChatEvent is written out in full because the
        // unqualified ChatEvent below is a different class in this package.
        if (!(message instanceof com.melbevex.sdk.internal.proto.ChatEvent)) {
            return;
        }
        com.melbevex.sdk.internal.proto.ChatEvent event = (com.melbevex.sdk.internal.proto.ChatEvent) message;
        // A pushed event has no request id; "" matches no request.
        String id = event.getRequestUuid() == null ? "" : event.getRequestUuid();
        // An empty map lets every later get return null instead of throwing.
        Map payload = event.getPayload() == null ? new HashMap() : event.getPayload();
        // Null for pushed events and for requests that have already ended.
        EventSource action = requestActions.get(id);
        long seq = payload.get("seq") instanceof Number ? ((Number) payload.get("seq")).longValue() : 0;
        int type = payload.get("type") instanceof Number ? ((Number) payload.get("type")).intValue() : 0;
        // String.valueOf turns a missing event name into "null", which reaches default and is
        // logged instead of failing the switch.
        String name = String.valueOf(event.getEvent());
        switch (name) {
            case "onError": {
                // Without an action the error cannot be tied to a request or a handler.
                if (action == null) {
                    Logger.warning("MessengerManager: onError for an unknown request: " + payload.get("description"));
                    return;
                }
                // Clears the action, timeout and gathered results here. The two flags below tell
                // SessionTask whether the request was getUsers or getConversations.
                clearRequest(id);
                resultLists.remove(id);
                pendingCounts.remove(id);
                int code = payload.get("code") instanceof Number ? ((Number) payload.get("code")).intValue() : 0;
                MessengerError error = new MessengerError(action, code, (String) payload.get("description"));
                new SessionTask(this, action == EventSource.GET_USERS, id, error, action == EventSource.GET_CONVERSATIONS).run();
                return;
            }
            case "onGetUser": {
                // Inside a getUsers request the source is GET_USERS. A pushed user event is
                // labelled GET_USER.
                MessageEvent user = new MessageEvent(action != null ? action : EventSource.GET_USER, seq, type, new Participant((Map) payload.get("user")));
                // gather reports whether the user belonged to a gathered request. The last
                // argument is 0 here and 1 for conversations.
                new GetResultNotifier(this, gather(id, user), id, user.eventSource, user, 0).run();
                return;
            }
            case "onGetConversation": {
                Conversation conversation = new Conversation(action != null ? action : EventSource.GET_CONVERSATION, seq, type, (Map) payload.get("conversation"));
                new GetResultNotifier(this, gather(id, conversation), id, conversation.eventSource, conversation, 1).run();
                return;
            }
            case "onEditUser":
                new DispatchTask(this, takeHandler(id), new MessageEvent(EventSource.EDIT_USER, seq, type, new Participant((Map) payload.get("user"))), 21).run();
                return;
            case "onSetStatus": {
                ReadStatusEvent status = new ReadStatusEvent(EventSource.SET_STATUS, seq, type);
                // Only Boolean.TRUE counts, so a missing or non-boolean "online" gives false.
                status.read = Boolean.TRUE.equals(payload.get("online"));
                new DispatchTask(this, takeHandler(id), status, 25).run();
                return;
            }
            case "onCreateConversation":
            case "onEditConversation": {
                // The request's own action wins. A pushed event takes its source from the event
                // name.
                EventSource source = action != null ? action : name.equals("onCreateConversation") ? EventSource.CREATE_CONVERSATION : EventSource.EDIT_CONVERSATION;
                Conversation conversation = new Conversation(source, seq, type, (Map) payload.get("conversation"));
                new ConversationNotifier(this, takeHandler(id), conversation, name.equals("onCreateConversation") ? 0 : 1).run();
                return;
            }
            case "onGetPublicConversations":
                new DispatchTask(this, takeHandler(id), new ConversationList(EventSource.GET_PUBLIC_CONVERSATIONS, seq, type, (List) payload.get("conversations")), 22).run();
                return;
            case "onEditMessage":
            case "onSendMessage":
            case "onRemoveMessage": {
                // edit is 0, send is 1, remove is 2. The same number picks the source below and is
                // passed to the task.
                int kind = name.equals("onEditMessage") ? 0 : name.equals("onSendMessage") ? 1 : 2;
                EventSource source = kind == 0 ? EventSource.EDIT_MESSAGE : kind == 1 ? EventSource.SEND_MESSAGE : EventSource.REMOVE_MESSAGE;
                ChatEvent chatEvent = new ChatEvent(source, seq, type, new Message((Map) payload.get("message")));
                new MessageEventTask(this, takeHandler(id), chatEvent, kind).run();
                return;
            }
            case "onTyping":
            case "isRead":
                // Passes 0 for typing and 1 for read.
                new StatusEventTask(this, takeHandler(id), new Message((Map) payload.get("message")), name.equals("onTyping") ? 0 : 1).run();
                return;
            case "onSubscribe":
            case "onUnsubscribe":
            case "onGetSubscriptionList": {
                int kind = name.equals("onSubscribe") ? 0 : name.equals("onUnsubscribe") ? 1 : 2;
                EventSource source = kind == 0 ? EventSource.SUBSCRIBE : kind == 1 ? EventSource.UNSUBSCRIBE : EventSource.GET_SUBSCRIPTION_LIST;
                MessageListEvent users = new MessageListEvent(source, seq, type, new ArrayList((List) payload.get("users")));
                new SubscriptionNotifier(this, takeHandler(id), users, kind).run();
                return;
            }
            case "onManageNotification": {
                // Unlike the other cases no task is used. Without a handler this reply is not
                // passed on.
                ResultDispatcher handler = takeHandler(id);
                if (handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onManageNotification");
                    handler.dispatch(new MessageListEvent(EventSource.MANAGE_NOTIFICATIONS, seq, type, new ArrayList((List) payload.get("notifications"))));
                }
                return;
            }
            case "onRetransmitEvents": {
                MessageListRequest events = new MessageListRequest(EventSource.RETRANSMIT_EVENTS, seq, type);
                events.startTime = payload.get("from") instanceof Number ? ((Number) payload.get("from")).longValue() : 0;
                events.endTime = payload.get("to") instanceof Number ? ((Number) payload.get("to")).longValue() : 0;
                List gathered = resultLists.remove(id);
                // Starts from any results already gathered under this id and appends this reply's
                // events. For example, 2 gathered plus 3 sent gives 5 items. remove makes sure the
                // list is taken only once.
                events.items = gathered != null ? gathered : new ArrayList();
                events.items.addAll((List) payload.get("events"));
                new DispatchTask(this, takeHandler(id), events, 20).run();
                return;
            }
            default:
                // Also reached by a missing event name, seen as "null".
                Logger.warning("MessengerManager: unknown event " + name);
        }
    }

    /** Ends the request the reply answers and returns its handler, if it had one. */
    private ResultDispatcher takeHandler(String requestId) {
        // Ends the request first, so its timeout can no longer fire once the reply is handled.
        clearRequest(requestId);
        return requestHandlers.remove(requestId);
    }

    /**
     * Adds a result to the list its getUsers or getConversations request gathers; true when it
     * was one of those. The request ends with its last result.
     */
    private boolean gather(String requestId, MessengerEvent result) {
        List list = resultLists.get(requestId);
        Integer count = pendingCounts.get(requestId);
        // A result for a request that is not gathering still ends that request.
        if (list == null || count == null) {
            clearRequest(requestId);
            return false;
        }
        list.add(result);
        pendingCounts.put(requestId, Math.max(0, count - 1));
        // count is the value before this result. With count 2 the first result leaves 1 and keeps
        // the request open. The second leaves 0 and ends it. Results after that stay at 0 through
        // Math.max.
        if (count <= 1) {
            clearRequest(requestId);
        }
        return true;
    }

    /** The connection is gone: every waiting request fails with 10003. */
    @Override
    public final void onConnectionClosed(String reason) {
        new PendingTaskRunner(this, 1).run();
    }

    @Override
    public final void onConnectionFailed(String reason) {
        // A failed connection takes the same path as a closed one.
        new PendingTaskRunner(this, 1).run();
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onReconnecting() {
    }

    @Override
    public final void onReconnected() {
    }
}
