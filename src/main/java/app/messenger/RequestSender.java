/*
 * Builds and sends one RPC request per run. Each path that sends follows the same steps: a random
 * UUID becomes the request id, and the action is stored in requestActions and passed to
 * trackRequest. An optional handler goes into requestHandlers under the same id, and a ChatMessage
 * named after the action carries the payload through sendRequest. kind picks the command family.
 * Four constructors fix kind, and three of them also fix the action, while the five-argument one
 * takes both from the caller. Kind 3 also throttles typing notices per conversation.
 */
package app.messenger;

import app.bridge2.ResultDispatcher;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.ChatMessage;
import app.events.EventSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

public final class RequestSender implements Runnable {
    public final ResultDispatcher handler;
    public final Map payload;
    public final MessengerManager manager;
    public final EventSource action;
    /**
     * 0 manageNotification, 1 getPublicConversations, 2 subscription commands, 3 typing and read
     * notices, 4 removeMessage, and any other value conversation commands. Kind 2 and values
     * outside 0 to 4 come only from the five-argument constructor.
     */
    public final int kind;

    /**
     * Used for kind 3, so action is expected to be TYPING_MESSAGE or IS_READ. payload must be
     * non-null, since run reads its conversation entry.
     */
    public RequestSender(final MessengerManager manager, final HashMap payload, final EventSource action, final ResultDispatcher handler) {
        this.kind = 3;
        this.manager = manager;
        this.payload = payload;
        this.action = action;
        this.handler = handler;
    }

    public RequestSender(final MessengerManager manager, final ResultDispatcher handler, final HashMap payload) {
        this.kind = 0;
        this.manager = manager;
        this.action = EventSource.MANAGE_NOTIFICATIONS;
        this.handler = handler;
        this.payload = payload;
    }

    // The marker parameter only selects this overload.
    public RequestSender(final MessengerManager manager, final ResultDispatcher handler, final HashMap payload, final byte marker) {
        this.kind = 1;
        this.manager = manager;
        this.action = EventSource.GET_PUBLIC_CONVERSATIONS;
        this.handler = handler;
        this.payload = payload;
    }

    // The marker parameter only selects this overload.
    public RequestSender(final MessengerManager manager, final ResultDispatcher handler, final HashMap payload, final char marker) {
        this.kind = 4;
        this.manager = manager;
        this.action = EventSource.REMOVE_MESSAGE;
        this.handler = handler;
        this.payload = payload;
    }

    /**
     * General form. Kinds 1 and 4 send a fixed request name whatever the action is. The other
     * kinds send only for the actions they list and otherwise log an error.
     */
    public RequestSender(final MessengerManager manager, final EventSource action, final ResultDispatcher handler, final HashMap payload, final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.action = action;
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void run() {
        String requestId;
        ChatMessage rpcRequest;
        switch (this.kind) {
            case 0:
                requestId = UUID.randomUUID().toString();
                manager.requestActions.put(requestId, action);
                manager.trackRequest(requestId, action);
                if (handler != null) {
                    manager.requestHandlers.put(requestId, handler);
                }
                // Only MANAGE_NOTIFICATIONS produces a request here; any other action only logs an
                // error.
                if (action == EventSource.MANAGE_NOTIFICATIONS) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "manageNotification";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                    manager.sendRequest(rpcRequest);
                } else {
                    Logger.error("MessengerManager: processUserCommand:  Unknown action type");
                }
                break;
            case 1:
                requestId = UUID.randomUUID().toString();
                manager.requestActions.put(requestId, action);
                if (handler != null) {
                    manager.requestHandlers.put(requestId, handler);
                }
                manager.trackRequest(requestId, action);
                rpcRequest = new ChatMessage();
                // The request name is fixed, so action only labels the bookkeeping entries.
                rpcRequest.name = "getPublicConversations";
                rpcRequest.request_uuid = requestId;
                rpcRequest.payload = payload;
                manager.sendRequest(rpcRequest);
                break;
            case 2:
                requestId = UUID.randomUUID().toString();
                manager.requestActions.put(requestId, action);
                manager.trackRequest(requestId, action);
                if (handler != null) {
                    manager.requestHandlers.put(requestId, handler);
                }
                // SUBSCRIBE, UNSUBSCRIBE and GET_SUBSCRIPTION_LIST each map to their own request
                // name. Any other action logs and returns before sendRequest, which also keeps
                // rpcRequest definitely assigned where it is used.
                if (action == EventSource.SUBSCRIBE) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "subscribe";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else if (action == EventSource.UNSUBSCRIBE) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "unsubscribe";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else if (action == EventSource.GET_SUBSCRIPTION_LIST) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "getSubscriptionList";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else {
                    Logger.error("MessengerManager: processSubscriptionCommand: Unknown action type");
                    return;
                }
                manager.sendRequest(rpcRequest);
                break;
            case 3:
                // The cast needs the conversation value to be a String or null. A null payload
                // throws NullPointerException here, even for IS_READ.
                String conversationId = (String) payload.get("conversation");
                // Typing throttle: a typing call is refused with error 10000 through the handler
                // when it names no conversation or when typingTimers already holds an entry for
                // it, and no request id is created then. For example, a first call for
                // conversation c at 0 s stores a timer, and a second call for c at 4 s finds that
                // entry and is refused.
                if (action == EventSource.TYPING_MESSAGE && (conversationId == null || manager.typingTimers.containsKey(conversationId))) {
                    MessengerError error = new MessengerError(EventSource.TYPING_MESSAGE, 10000, "Method calls within 10s interval from the last call are discarded.");
                    manager.sendError(error, handler);
                } else {
                    requestId = UUID.randomUUID().toString();
                    manager.requestActions.put(requestId, action);
                    manager.trackRequest(requestId, action);
                    if (handler != null) {
                        manager.requestHandlers.put(requestId, handler);
                    }
                    if (action == EventSource.TYPING_MESSAGE) {
                        // A new Timer runs CancelTimerTask for this conversation 10000 ms later.
                        // The task is stored in typingTimers before the request is sent, so the
                        // next call sees the entry at once and PendingTaskRunner can cancel it.
                        Timer timer = new Timer();
                        CancelTimerTask task = new CancelTimerTask(manager, conversationId);
                        timer.schedule(task, 10000);
                        manager.typingTimers.put(conversationId, task);
                        rpcRequest = new ChatMessage();
                        rpcRequest.name = "typingMessage";
                        rpcRequest.request_uuid = requestId;
                        rpcRequest.payload = payload;
                    } else if (action == EventSource.IS_READ) {
                        rpcRequest = new ChatMessage();
                        rpcRequest.name = "isRead";
                        rpcRequest.request_uuid = requestId;
                        rpcRequest.payload = payload;
                    } else {
                        Logger.error("MessengerManager: processConversationServiceCommand: Unknown action type");
                        return;
                    }
                    manager.sendRequest(rpcRequest);
                }
                break;
            case 4:
                requestId = UUID.randomUUID().toString();
                manager.requestActions.put(requestId, action);
                if (handler != null) {
                    manager.requestHandlers.put(requestId, handler);
                }
                manager.trackRequest(requestId, action);
                rpcRequest = new ChatMessage();
                // As in kind 1, the request name removeMessage is fixed regardless of action.
                rpcRequest.name = "removeMessage";
                rpcRequest.request_uuid = requestId;
                rpcRequest.payload = payload;
                manager.sendRequest(rpcRequest);
                break;
            default:
                requestId = UUID.randomUUID().toString();
                manager.requestActions.put(requestId, action);
                manager.trackRequest(requestId, action);
                if (handler != null) {
                    manager.requestHandlers.put(requestId, handler);
                }
                // Six conversation actions each map to a request of the matching name. Any other
                // action logs and returns without sending.
                if (action == EventSource.GET_CONVERSATION) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "getConversation";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else if (action == EventSource.JOIN_CONVERSATION) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "joinConversation";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else if (action == EventSource.LEAVE_CONVERSATION) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "leaveConversation";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else if (action == EventSource.ADD_PARTICIPANTS) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "addParticipants";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else if (action == EventSource.EDIT_PARTICIPANTS) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "editParticipants";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else if (action == EventSource.REMOVE_PARTICIPANTS) {
                    rpcRequest = new ChatMessage();
                    rpcRequest.name = "removeParticipants";
                    rpcRequest.request_uuid = requestId;
                    rpcRequest.payload = payload;
                } else {
                    Logger.error("MessengerManager: processConversationCommand: Unknown action type");
                    return;
                }
                manager.sendRequest(rpcRequest);
                break;
        }
    }
}
