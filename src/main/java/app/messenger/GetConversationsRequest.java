/*
 * Issues one getConversations request under a fresh random UUID. Before sendRequest, it records
 * the action, the handler and the aggregation state on the manager under that id, so that
 * GetResultNotifier can find them later.
 */
package app.messenger;

import app.bridge2.ResultDispatcher;
import com.melbevex.sdk.internal.proto.ChatMessage;
import app.events.EventSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GetConversationsRequest implements Runnable {
    public final MessengerManager manager;
    public final EventSource action;
    public final ResultDispatcher handler;
    public final int limit;
    public final Map payload;

    public GetConversationsRequest(int limit, HashMap payload, ResultDispatcher handler, MessengerManager manager) {
        this.manager = manager;
        this.action = EventSource.GET_CONVERSATIONS;
        this.handler = handler;
        this.limit = limit;
        this.payload = payload;
    }

    @Override
    public final void run() {
        String requestId = UUID.randomUUID().toString();
        manager.requestActions.put(requestId, action);
        // The result list and pending count exist only when a handler is given. GetResultNotifier
        // dispatches only once the count for the id reads 0, so with limit 0 the first successful
        // result notification delivers the list.
        if (handler != null) {
            manager.getConversationsHandlers.put(requestId, handler);
            manager.resultLists.put(requestId, new ArrayList<>());
            manager.pendingCounts.put(requestId, limit);
        }
        manager.trackRequest(requestId, EventSource.GET_CONVERSATIONS);
        ChatMessage rpcRequest = new ChatMessage();
        rpcRequest.name = "getConversations";
        rpcRequest.request_uuid = requestId;
        rpcRequest.payload = payload;
        manager.sendRequest(rpcRequest);
    }

}
