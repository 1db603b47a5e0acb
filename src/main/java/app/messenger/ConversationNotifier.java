/*
 * Delivers the result of a conversation create or edit to whoever asked for it: kind 0 reports a
 * creation, and any other kind reports an edit. The caller's completion handler takes precedence.
 * Only when no handler was given does the conversation go out as a named event to the manager's
 * listeners, so one run uses exactly one of the two routes.
 */
package app.messenger;

import app.bridge2.EventEmitter;
import app.bridge2.ResultDispatcher;
import com.melbevex.sdk.internal.Logger;

import java.util.HashMap;
import java.util.Map;

public final class ConversationNotifier implements Runnable {
    public final ResultDispatcher handler;
    public final Conversation conversation;
    public final MessengerManager manager;
    /**
     * Selects the event name: 0 means onCreateConversation, and every other value means
     * onEditConversation.
     */
    public final int kind;

    public ConversationNotifier(final MessengerManager manager, final ResultDispatcher handler, final Conversation conversation, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.handler = handler;
        this.conversation = conversation;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onCreateConversation");
                    handler.dispatch(conversation);
                } else {
                    // Each non-null listener gets its own fresh map holding the event name and the
                    // conversation converted by conversationToMap. Null entries in the listener
                    // collection are skipped, and with no listeners the result goes nowhere.
                    for (EventEmitter emitter : manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onCreateConversation");
                            Map<String, Object> eventMap = new HashMap<>();
                            eventMap.put("name", "onCreateConversation");
                            eventMap.put("event", EventEmitter.conversationToMap(conversation));
                            emitter.emit(eventMap);
                        }
                    }
                }
                break;
            default:
                if (handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onEditConversation");
                    handler.dispatch(conversation);
                } else {
                    for (EventEmitter emitter : manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onEditConversation");
                            Map<String, Object> eventMap = new HashMap<>();
                            eventMap.put("name", "onEditConversation");
                            eventMap.put("event", EventEmitter.conversationToMap(conversation));
                            emitter.emit(eventMap);
                        }
                    }
                }
                break;
        }
    }

}
