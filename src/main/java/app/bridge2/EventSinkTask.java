/*
 * Reads the chosen sink field when it runs, not when it is built, so a listener that cancels
 * between posting and running gets nothing; only a kind of exactly 3 picks the incoming-call sink,
 * and every other value, unknown ones included, falls back to the connection sink.
 */
package app.bridge2;

import app.channel.EventSink;
import app.client.ClientModule;

import java.util.Map;

/**
 * Sends an event map to the client module's stream: kind 3 the incoming-call stream, any other
 * kind the connection stream (0 reconnecting, 1 reconnected, 2 closed). A stream nobody listens
 * to drops it.
 */
public final class EventSinkTask implements Runnable {
    public final ClientModule module;
    public final Map event;
    public final int kind;

    public EventSinkTask(ClientModule module, Map event, int kind) {
        this.module = module;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EventSink sink = kind == 3 ? module.incomingCallSink : module.connectionEventSink;
        if (sink != null) {
            sink.success(event);
        }
    }
}
