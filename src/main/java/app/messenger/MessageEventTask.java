/*
 * A Runnable that delivers one message event, chosen by kind, either to a single ResultDispatcher
 * or to every registered emitter. When a dispatcher is given, it receives the ChatEvent itself and
 * the emitters are skipped. Otherwise each non-null emitter in the manager's listener list gets a
 * map whose "name" key names the callback and whose "event" key holds the converted ChatEvent. The
 * three branches differ only in that name.
 */
package app.messenger;

import app.bridge2.EventEmitter;
import app.bridge2.ResultDispatcher;
import com.melbevex.sdk.internal.Logger;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageEventTask implements Runnable {

    public final MessengerManager manager;
    public final ResultDispatcher handler;
    /**
     * The event is passed unchanged to the dispatcher, or converted separately for each emitter.
     */
    public final ChatEvent message;
    // 0 = edit, 1 = send, anything else = remove
    public final int kind;

    public MessageEventTask(final MessengerManager manager,
                            final ResultDispatcher handler,
                            final ChatEvent message,
                            final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        // Any kind other than 0 or 1, for example 2 or -1, falls to the default remove branch.
        switch (kind) {
            case 0:
                if (this.handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onEditMessage");
                    this.handler.dispatch(this.message);
                } else {
                    // The cast requires listeners to be a CopyOnWriteArrayList at run time, or it
                    // throws ClassCastException; its iterator walks a snapshot, so emitters added
                    // or removed during delivery do not disturb this loop.
                    for (EventEmitter emitter : (CopyOnWriteArrayList<EventEmitter>) this.manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onEditMessage");
                            // A fresh map is built for each emitter, so no emitter sees another's
                            // map, and the ChatEvent is converted again each time.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("name", "onEditMessage");
                            map.put("event", EventEmitter.chatEventToMap(this.message));
                            emitter.emit(map);
                        }
                    }
                }
                break;
            case 1:
                if (this.handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onSendMessage");
                    this.handler.dispatch(this.message);
                } else {
                    for (EventEmitter emitter : (CopyOnWriteArrayList<EventEmitter>) this.manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onSendMessage");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("name", "onSendMessage");
                            map.put("event", EventEmitter.chatEventToMap(this.message));
                            emitter.emit(map);
                        }
                    }
                }
                break;
            default:
                if (this.handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onRemoveMessage");
                    this.handler.dispatch(this.message);
                } else {
                    for (EventEmitter emitter : (CopyOnWriteArrayList<EventEmitter>) this.manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onRemoveMessage");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("name", "onRemoveMessage");
                            map.put("event", EventEmitter.chatEventToMap(this.message));
                            emitter.emit(map);
                        }
                    }
                }
                break;
        }
    }
}
