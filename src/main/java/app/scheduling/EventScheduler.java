/*
 * Holds the registry used to look up a backend by an event's name and the executor that deliveries
 * are queued on. The logger is static and shared by every instance.
 */
package app.scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.transport.backend.BackendRegistry;

/**
 * Schedules telemetry events for delivery: SwitchTask kind 3 encodes an event for its backend and
 * queues its delivery on executor.
 */
public final class EventScheduler {
    public static final Logger logger = Logger.getLogger("EventScheduler");

    public final BackendRegistry transports;
    public final Executor executor;

    public EventScheduler(BackendRegistry transports, Executor executor) {
        this.transports = transports;
        this.executor = executor;
    }
}
