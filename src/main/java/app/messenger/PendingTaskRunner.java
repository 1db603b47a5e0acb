/*
 * Runs one of two maintenance jobs for the manager. Kind 0 takes at most one message from the head
 * of the pending queue and passes it to the processor. Any other kind tears down all request
 * state. It cancels the pending future and drops queued messages. It then sends a 10003 error for
 * each entry of the three handler maps through that handler, and once more, with no handler, for
 * each entry of requestActions. Finally it cancels typing timers and empties every bookkeeping
 * map.
 */
package app.messenger;

import com.melbevex.sdk.internal.proto.ChatMessage;
import app.events.EventSource;
import app.bridge2.ResultDispatcher;

import java.util.Map;
import java.util.TimerTask;

/**
 * Kind 0 hands the next queued message to the processor; any other kind fails
 * every pending request because the client is no longer logged in.
 */
public final class PendingTaskRunner implements Runnable {
    public final MessengerManager manager;
    public final int kind;

    public PendingTaskRunner(MessengerManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // poll returns null on an empty queue, in which case nothing is processed; one run
                // handles exactly one message.
                ChatMessage pendingMessage = manager.pendingMessages.poll();
                if (pendingMessage != null) {
                    manager.processor.handleMessage(pendingMessage);
                }
                break;
            default:
                if (manager.pendingFuture != null) {
                    manager.pendingFuture.cancel(true);
                    manager.pendingFuture = null;
                }
                manager.pendingMessages.clear();
                for (Map.Entry<String, ResultDispatcher> entry : manager.requestHandlers.entrySet()) {
                    // The action is looked up before clearRequest runs for this id. It is null if
                    // requestActions holds no entry for the id.
                    MessengerError error = new MessengerError(manager.requestActions.get(entry.getKey()), 10003, "Client is not logged in.");
                    manager.clearRequest(entry.getKey());
                    manager.sendError(error, entry.getValue());
                }
                for (Map.Entry<String, ResultDispatcher> entry : manager.getUsersHandlers.entrySet()) {
                    manager.clearRequest(entry.getKey());
                    MessengerError error = new MessengerError(EventSource.GET_USERS, 10003, "Client is not logged in.");
                    manager.sendError(error, entry.getValue());
                }
                for (Map.Entry<String, ResultDispatcher> entry : manager.getConversationsHandlers.entrySet()) {
                    manager.clearRequest(entry.getKey());
                    MessengerError error = new MessengerError(EventSource.GET_CONVERSATIONS, 10003, "Client is not logged in.");
                    manager.sendError(error, entry.getValue());
                }
                // Here the error is sent before clearRequest, with a null handler, since these
                // entries carry only an action.
                for (Map.Entry<String, EventSource> entry : manager.requestActions.entrySet()) {
                    MessengerError error = new MessengerError(entry.getValue(), 10003, "Client is not logged in.");
                    manager.sendError(error, null);
                    manager.clearRequest(entry.getKey());
                }
                for (Map.Entry<String, TimerTask> entry : manager.typingTimers.entrySet()) {
                    entry.getValue().cancel();
                }
                // The maps are cleared explicitly afterwards, so they end empty whatever
                // clearRequest does or does not remove.
                manager.requestHandlers.clear();
                manager.resultLists.clear();
                manager.pendingCounts.clear();
                manager.getConversationsHandlers.clear();
                manager.getUsersHandlers.clear();
                manager.requestActions.clear();
                manager.typingTimers.clear();
                break;
        }
    }

}
