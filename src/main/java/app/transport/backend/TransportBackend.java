package app.transport.backend;

import app.transport.Payload;
import app.transport.TransportEvent;

/**
 * A delivery target for telemetry events.
 */
public interface TransportBackend {
    /** Delivers one event with its encoded payload. */
    void send(TransportEvent event, Payload payload);
}
