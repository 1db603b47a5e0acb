package com.melbevex.sdk.internal;

import events.EventQueue;
import events.QueuedEvent;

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
        QueuedEvent event = new QueuedEvent(this.payload);
        EventQueue eventQueue = session.eventQueue;
        eventQueue.events.add(event);
        eventQueue.executor.execute(new DispatchTask(13, eventQueue));
    }
}
