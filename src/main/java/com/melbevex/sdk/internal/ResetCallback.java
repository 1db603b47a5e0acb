package com.melbevex.sdk.internal;

import app.dispatch2.DispatchTask;

import events.EventQueue;
import events.ResetEvent;

public final class ResetCallback implements Action {
    public final Session session;

    public ResetCallback(Session session) {
        this.session = session;
    }

    @Override
    public void dispatch() {
        ResetEvent resetEvent = new ResetEvent();
        EventQueue events = this.session.events;
        events.pendingEvents.add(resetEvent);
        events.executor.execute(new DispatchTask(13, events));
    }
}
