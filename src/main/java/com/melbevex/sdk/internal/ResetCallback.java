/*
 * Action that, when dispatched, appends a ConnectionClosedEvent to the session's event queue and
 * posts a DispatchTask so the queue's executor delivers it.
 */
package com.melbevex.sdk.internal;

import app.dispatch2.DispatchTask;

import app.events.ConnectionClosedEvent;
import app.events.EventQueue;

public final class ResetCallback implements Action {
    public final Session session;

    public ResetCallback(Session session) {
        this.session = session;
    }

    @Override
    public void dispatch() {
        ConnectionClosedEvent resetEvent = new ConnectionClosedEvent();
        EventQueue events = this.session.events;
        events.events.add(resetEvent);
        events.executor.execute(new DispatchTask(13, events));
    }
}
