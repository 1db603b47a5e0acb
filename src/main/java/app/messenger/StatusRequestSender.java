/*
 * Sends one status-related request under a fresh UUID, recording its action, optional handler and
 * tracking on the manager before sendRequest. Kind 0 asks the server to retransmit events, and any
 * other kind sets the status. The action is fixed by kind rather than passed in.
 */
package app.messenger;

import app.bridge2.ResultDispatcher;
import com.melbevex.sdk.internal.proto.ChatMessage;
import app.events.EventSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class StatusRequestSender implements Runnable {
    /**
     * Sent unchanged as the request payload; run never reads its contents.
     */
    public final Map payload;
    public final MessengerManager manager;
    public final ResultDispatcher handler;
    public final int kind;

    public StatusRequestSender(int kind, HashMap payload, ResultDispatcher handler, MessengerManager manager) {
        this.kind = kind;
        this.manager = manager;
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
                manager.requestActions.put(requestId, EventSource.RETRANSMIT_EVENTS);
                if (handler != null) {
                    manager.requestHandlers.put(requestId, handler);
                }
                // Unlike the handler, the empty result list is created for every retransmit
                // request, keyed by the same id, while setStatus gets none. No pending count is
                // set for it here.
                manager.resultLists.put(requestId, new ArrayList<>());
                manager.trackRequest(requestId, EventSource.RETRANSMIT_EVENTS);
                rpcRequest = new ChatMessage();
                rpcRequest.name = "retransmitEvents";
                rpcRequest.request_uuid = requestId;
                rpcRequest.payload = payload;
                manager.sendRequest(rpcRequest);
                break;

            default:
                requestId = UUID.randomUUID().toString();
                manager.requestActions.put(requestId, EventSource.SET_STATUS);
                if (handler != null) {
                    manager.requestHandlers.put(requestId, handler);
                }
                manager.trackRequest(requestId, EventSource.SET_STATUS);
                rpcRequest = new ChatMessage();
                rpcRequest.name = "setStatus";
                rpcRequest.request_uuid = requestId;
                rpcRequest.payload = payload;
                manager.sendRequest(rpcRequest);
                break;
        }
    }


}
