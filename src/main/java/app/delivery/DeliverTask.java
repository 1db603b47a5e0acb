/*
 * Deferred work for an executor to run later. Only kind 2 does anything: it looks up the transport
 * for the event's backend and sends the event with its payload. Every other kind returns with no
 * effect.
 */
package app.delivery;

import app.scheduling.EventScheduler;
import app.transport.Payload;
import app.transport.TransportEvent;

/**
 * A deferred delivery step; kind 2 sends an encoded event to its backend.
 */
public final class DeliverTask implements Runnable {
    public final EventScheduler scheduler;
    public final TransportEvent event;
    public final Payload payload;
    public final int kind;

    public DeliverTask(EventScheduler scheduler, TransportEvent event, Payload payload, int kind) {
        this.scheduler = scheduler;
        this.event = event;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                scheduler.transports.find(event.backend).send(event, payload);
                return;
        }
    }
}
