/*
 * Immutable; backend is the name that BackendRegistry.find looks up to choose the transport.
 */
package app.transport;

/**
 * A telemetry event to deliver; backend names the transport backend that carries it.
 */
public final class TransportEvent {
    public final String backend;

    public TransportEvent(String backend) {
        this.backend = backend;
    }
}
