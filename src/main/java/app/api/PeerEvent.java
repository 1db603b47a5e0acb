/*
 * An immutable pair of an event type number and an untyped value; the receiver has to cast value
 * according to type.
 */
package app.api;

/**
 * A peer connection event posted to the wrapper's executor (SdkTask kind 14): the ICE connection
 * state, ICE gathering or a local candidate.
 */
public final class PeerEvent {
    public final int type;
    public final Object value;

    public PeerEvent(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
