/*
 * Buffers client events and dispatches them on the executor. Each enqueue schedules one
 * DispatchTask with this holder's kind. The kind also decides what target holds: a list of
 * listeners, or a weak reference.
 */
package app.queue;

import app.dispatch2.DispatchTask;
import app.events.ClientEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Queues call or endpoint events and drains them to the listeners on the executor. Kind 9 is a
 * call's queue (target: the list of CallHandlers), kind 10 an endpoint's (target: a weak
 * reference to its CallHandler).
 */
public final class EventQueueHolder {
    public final int kind;
    public final ExecutorService executor;
    public final ConcurrentLinkedQueue events = new ConcurrentLinkedQueue();
    public Object target;

    public EventQueueHolder(int kind, ExecutorService executor) {
        this.kind = kind;
        this.executor = executor;
        // Any kind other than 9 gets a weak reference, which starts out empty.
        if (kind == 9) {
            this.target = new CopyOnWriteArrayList();
        } else {
            this.target = new WeakReference(null);
        }
    }

    public final void enqueue(ClientEvent event) {
        this.events.add(event);
        // One task is scheduled for each event. The event is added first, so the task always finds
        // it.
        this.executor.execute(new DispatchTask(this.kind, this));
    }
}
