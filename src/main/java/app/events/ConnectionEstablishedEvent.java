package app.events;

/**
 * The gateway connection is established; answers a pending connect.
 */
public final class ConnectionEstablishedEvent extends ClientEvent {
}
