/*
 * Holds one stream event message unchanged. Every field is final and set only by the constructor.
 */
package app.metadata;

/**
 * An event message of a media stream: its scheme, optional value, duration, id and payload.
 */
public final class EventRecord {
    public final String scheme;
    public final String value;
    public final long durationMs;
    public final long id;
    /**
     * The array passed in is kept as is, not copied.
     */
    public final byte[] data;

    public EventRecord(String scheme, String value, long durationMs, long id, byte[] data) {
        this.scheme = scheme;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.data = data;
    }
}
