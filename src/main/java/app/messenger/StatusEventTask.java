/*
 * A Runnable that reports a typing or read status for one Message, chosen by kind. With a
 * ResultDispatcher, the Message goes straight to it and no emitter is called. Without one, each
 * non-null emitter in the manager's listener list receives a map naming the callback ("onTyping"
 * or "isRead"), with the converted Message under "event".
 */
package app.messenger;

import app.bridge2.EventEmitter;
import app.bridge2.ResultDispatcher;
import com.melbevex.sdk.internal.Logger;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatusEventTask implements Runnable {

    public final MessengerManager manager;
    public final ResultDispatcher handler;
    /**
     * Handed unchanged to the dispatcher, or converted with messageToMap for each emitter.
     */
    public final Message status;
    // 0 = typing, anything else = read
    public final int kind;

    public StatusEventTask(final MessengerManager manager,
                           final ResultDispatcher handler,
                           final Message status,
                           final int kind) {
        this.kind = kind;
        this.manager = manager;
        this.handler = handler;
        this.status = status;
    }

    @Override
    public final void run() {
        // Only 0 selects typing; 1, 2 or any other value reports read.
        switch (kind) {
            case 0:
                if (this.handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler onTyping");
                    this.handler.dispatch(this.status);
                } else {
                    // listeners must be a CopyOnWriteArrayList at run time or the cast throws
                    // ClassCastException; iteration runs over a snapshot taken when the loop
                    // starts.
                    for (EventEmitter emitter : (CopyOnWriteArrayList<EventEmitter>) this.manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke onTyping");
                            // A new map is built for each emitter, so emitters never share one.
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("name", "onTyping");
                            map.put("event", EventEmitter.messageToMap(this.status));
                            emitter.emit(map);
                        }
                    }
                }
                break;
            default:
                if (this.handler != null) {
                    Logger.verbose("MessengerManager: invoke completion handler isRead");
                    this.handler.dispatch(this.status);
                } else {
                    for (EventEmitter emitter : (CopyOnWriteArrayList<EventEmitter>) this.manager.listeners) {
                        if (emitter != null) {
                            Logger.info("Invoke isRead");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("name", "isRead");
                            map.put("event", EventEmitter.messageToMap(this.status));
                            emitter.emit(map);
                        }
                    }
                }
                break;
        }
    }
}
