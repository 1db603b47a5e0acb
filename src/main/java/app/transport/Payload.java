/*
 * Immutable reference to the byte array; the constructor stores the array it is given.
 */
package app.transport;

/**
 * The bytes of a telemetry event, as given or as encoded for its backend.
 */
public final class Payload {
    public final byte[] bytes;

    public Payload(byte[] bytes) {
        this.bytes = bytes;
    }
}
