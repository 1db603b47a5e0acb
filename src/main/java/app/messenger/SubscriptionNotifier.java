/*
 * Reports a subscription outcome to the caller: kind 0 for a subscribe, 1 for an unsubscribe, and
 * any other value for a subscription list result. Each case gives the MessageListEvent to the
 * completion handler when one was supplied. Only otherwise does it emit the event as a named event
 * to the manager's listeners, so one run uses exactly one of the two routes.
 */
package app.messenger;

import app.bridge2.EventEmitter;
import app.bridge2.ResultDispatcher;
import com.melbevex.sdk.internal.Logger;

import java.util.HashMap;
import java.util.Map;

public final class SubscriptionNotifier implements Runnable {
    public final ResultDispatcher handler;
    public final MessageListEvent subscription;
    public final MessengerManager manager;
    /**
     * 0 yields onSubscribe, 1 yields onUnsubscribe, and anything else yields
     * onGetSubscriptionList, both in the log line and in the emitted event name.
     */
    public final int kind;

    public SubscriptionNotifier(final MessengerManager manager, final ResultDispatcher handler, final MessageListEvent subscription, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.handler = handler;
        this.subscription = subscription;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onSubscribe");
                    handler.dispatch(subscription);
                } else {
                    // Each non-null listener receives a fresh map with the name and the
                    // subscription converted by messageListEventToMap. Null listener entries are
                    // skipped, and with no listeners the result goes nowhere.
                    for (EventEmitter emitter : manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onSubscribe");
                            Map<String, Object> eventMap = new HashMap<>();
                            eventMap.put("name", "onSubscribe");
                            eventMap.put("event", EventEmitter.messageListEventToMap(subscription));
                            emitter.emit(eventMap);
                        }
                    }
                }
                break;
            case 1:
                if (handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onUnsubscribe");
                    handler.dispatch(subscription);
                } else {
                    for (EventEmitter emitter : manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onUnsubscribe");
                            Map<String, Object> eventMap = new HashMap<>();
                            eventMap.put("name", "onUnsubscribe");
                            eventMap.put("event", EventEmitter.messageListEventToMap(subscription));
                            emitter.emit(eventMap);
                        }
                    }
                }
                break;
            default:
                // The same MessageListEvent type carries the subscription list, so the handler
                // receives it without conversion.
                if (handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onGetSubscriptionList");
                    handler.dispatch(subscription);
                } else {
                    for (EventEmitter emitter : manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onGetSubscriptionList");
                            Map<String, Object> eventMap = new HashMap<>();
                            eventMap.put("name", "onGetSubscriptionList");
                            eventMap.put("event", EventEmitter.messageListEventToMap(subscription));
                            emitter.emit(eventMap);
                        }
                    }
                }
                break;
        }
    }

}
