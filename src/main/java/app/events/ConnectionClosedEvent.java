package app.events;

/**
 * The gateway connection is closed; answers a pending disconnect.
 */
public final class ConnectionClosedEvent extends ClientEvent {
}
