/*
 * Groups one endpoint's audio tracks, video tracks and sharing entries under a fixed place index.
 * The lists start empty, and toString prints the place and all three lists.
 */
package app.call;

import java.util.ArrayList;

public final class EndpointTracks {
    public final ArrayList audioTracks = new ArrayList();
    public final int place;
    public final ArrayList sharing = new ArrayList();
    public final ArrayList videoTracks = new ArrayList();

    public EndpointTracks(int i) {
        this.place = i;
    }

    public final String toString() {
        return "EndpointTracks: place: " + this.place + ", audio tracks: " + this.audioTracks + ", video tracks: " + this.videoTracks + ", sharing: " + this.sharing;
    }
}
