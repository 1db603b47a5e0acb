/*
 * Lets any thread hand events to the client module: emit appends to a concurrent queue and submits
 * one DispatchTask per event to the executor. The module field is volatile, so a module set from
 * another thread is seen by later drains.
 */
package app.events;

import app.client.ClientModule;
import app.dispatch2.DispatchTask;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Events for the plugin's client module. Each queue is drained by one DispatchTask code (11
 * incoming calls, 12 login, 13 connection) on the executor; events polled while no module is set
 * are dropped.
 */
public final class EventQueue {
    public final ConcurrentLinkedQueue events = new ConcurrentLinkedQueue();
    public final Executor executor;
    public final int code;
    public volatile ClientModule module;

    public EventQueue(int code, Executor executor) {
        this.code = code;
        this.executor = executor;
    }

    /**
     * Adds the event and schedules a drain.
     */
    public final void emit(ClientEvent event) {
        // Added before scheduling, so the task submitted next finds the event already queued.
        events.add(event);
        executor.execute(new DispatchTask(code, this));
    }

    /**
     * The code a login or refresh failure is answered with: the status itself, or 500 when none
     * was given.
     */
    public static int errorCode(int error) {
        // Example: 401 stays 401, while 0 or -1 becomes 500.
        return error > 0 ? error : 500;
    }
}
