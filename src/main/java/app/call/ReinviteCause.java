/*
 * Immutable record of one re-INVITE cause, with every field set at construction; toString shows
 * only the event, id and place, which keeps the display name and username out of logs.
 */
package app.call;

/**
 * One cause of a conference re-INVITE: the event name and the endpoint it is about.
 */
public final class ReinviteCause {
    public final String event;
    public final String displayName;
    public final String id;
    public final String username;
    public final int place;

    public ReinviteCause(String event, String displayName, String id, String username, int place) {
        this.event = event;
        this.displayName = displayName;
        this.id = id;
        this.username = username;
        this.place = place;
    }

    public final String toString() {
        return "ReinviteCause: event: " + this.event + ", id: " + this.id + ", place: " + this.place;
    }
}
