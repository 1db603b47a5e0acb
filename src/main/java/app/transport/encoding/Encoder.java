/*
 * Single-method transform from the given Payload to the Payload that is actually sent.
 */
package app.transport.encoding;

import app.transport.Payload;

/**
 * Turns an event's payload into the form its backend sends.
 */
public interface Encoder {
    Payload encode(Payload payload);
}
