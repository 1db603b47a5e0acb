/*
 * Immutable event carrying the generated key string exactly as given.
 */
package app.events;

/**
 * The server generated a one-time login key.
 */
public final class OneTimeKeyGeneratedEvent extends ClientEvent {
    public final String key;

    public OneTimeKeyGeneratedEvent(String key) {
        this.key = key;
    }
}
