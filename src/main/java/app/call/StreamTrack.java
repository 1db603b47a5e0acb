/*
 * Keeps a track's two ids; logPrefix wraps id, so id "a1" gives the prefix "Track[a1]: ".
 */
package app.call;

/**
 * A track with an id, as the peer connection keeps it.
 */
public class StreamTrack extends PeerStateBase {
    public String id;
    public String trackId;

    public String logPrefix() {
        return "Track[" + this.id + "]: ";
    }
}
