/*
 * Wraps payload in a ConnectionFailedEvent and appends it to the session's event queue. It then
 * submits a DispatchTask of kind 13 for that queue to the queue's executor. The event is added
 * before the task is submitted.
 */
package com.melbevex.sdk.internal;

import app.events.ConnectionFailedEvent;
import app.events.EventQueue;

import app.dispatch2.DispatchTask;

public final class EnqueueAction implements Action {
    public final String payload;
    public final Session session;

    public EnqueueAction(Session session, String payload) {
        this.session = session;
        this.payload = payload;
    }

    @Override
    public final void dispatch() {
        Session session = this.session;
        ConnectionFailedEvent event = new ConnectionFailedEvent(this.payload);
        EventQueue eventQueue = session.events;
        eventQueue.events.add(event);
        eventQueue.executor.execute(new DispatchTask(13, eventQueue));
    }
}
