package app.payload;

/**
 * The payload type carried by an {@link app.event.Event}.
 */
public class Payload {
}
