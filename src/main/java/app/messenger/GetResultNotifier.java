/*
 * Finishes GET-style requests tracked on the manager. On success it completes a batch request by
 * handing the accumulated list to the handler registered for that id. On failure it answers a
 * single-item request through requestHandlers or, lacking one, walks the listeners. Batch and
 * single handlers live in separate manager maps, and each handler used is removed first, so a
 * handler is dispatched at most once per id.
 */
package app.messenger;

import app.bridge2.EventEmitter;
import app.bridge2.ResultDispatcher;
import app.events.EventSource;
import com.melbevex.sdk.internal.Logger;

import java.util.List;

/**
 * Kind 0 delivers user results, any other kind conversation results.
 */
public final class GetResultNotifier implements Runnable {
    public final String requestId;
    public final boolean success;
    public final MessengerManager manager;
    /**
     * Compared against GET_USER or GET_CONVERSATION on the failure path to decide whether
     * requestHandlers is consulted at all.
     */
    public final int kind;
    public final MessengerEvent result;
    public final EventSource action;

    public GetResultNotifier(final MessengerManager manager, final boolean success,  final String requestId, final EventSource action, final MessengerEvent result, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.success = success;
        this.requestId = requestId;
        this.action = action;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (success) {
                    // The count is checked for null before the unboxing comparison. A missing or
                    // non-zero count means nothing happens on this run.
                    Integer count = manager.pendingCounts.get(requestId);
                    if (count != null && count == 0) {
                        // Count and handler are removed here, so a second success for the same id
                        // finds no count and does nothing.
                        manager.pendingCounts.remove(requestId);
                        ResultDispatcher handler = manager.getUsersHandlers.remove(requestId);
                        if (handler != null) {
                            Logger.verbose("MessengerManager: invoke completion handler onGetUsers");
                            handler.dispatch((List) manager.resultLists.remove(requestId));
                        }
                    }
                } else {
                    // The handler route applies only to GET_USER requests still present in
                    // requestHandlers. Here result must be a MessageEvent, or the cast throws
                    // ClassCastException.
                    if (action == EventSource.GET_USER && manager.requestHandlers.containsKey(requestId)) {
                        ResultDispatcher handler = manager.requestHandlers.remove(requestId);
                        if (handler != null) {
                            Logger.verbose("MessengerManager: invoke completion handler onGetUser");
                            handler.dispatch((MessageEvent) result);
                        }
                    } else {
                        for (EventEmitter e : manager.listeners) {
                            if (e != null) {
                                Logger.info("Invoke onGetUser");
                            }
                        }
                    }
                }
                break;
            default:
                if (success) {
                    Integer count = manager.pendingCounts.get(requestId);
                    if (count != null && count == 0) {
                        manager.pendingCounts.remove(requestId);
                        ResultDispatcher handler = manager.getConversationsHandlers.remove(requestId);
                        if (handler != null) {
                            Logger.verbose("MessengerManager: invoke completion handler onGetConversations");
                            handler.dispatch((List) manager.resultLists.remove(requestId));
                        }
                    }
                } else {
                    // Same rule for GET_CONVERSATION, where result must be a Conversation for the
                    // cast to succeed.
                    if (action == EventSource.GET_CONVERSATION && manager.requestHandlers.containsKey(requestId)) {
                        ResultDispatcher handler = manager.requestHandlers.remove(requestId);
                        if (handler != null) {
                            Logger.verbose("MessengerManager: invoke completion handler onGetConversation");
                            handler.dispatch((Conversation) result);
                        }
                    } else {
                        for (EventEmitter e : manager.listeners) {
                            if (e != null) {
                                Logger.info("Invoke onGetConversation");
                            }
                        }
                    }
                }
                break;
        }
    }

}
