package app.events;

/**
 * The gateway connection was resumed after a reconnect.
 */
public final class ReconnectedEvent extends ClientEvent {
}
