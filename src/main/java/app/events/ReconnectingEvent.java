package app.events;

/**
 * The gateway transport dropped while calls exist and a reconnect started.
 */
public final class ReconnectingEvent extends ClientEvent {
}
