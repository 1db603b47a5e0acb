/*
 * Builds a user from a loosely typed map for both requests and events. Keys that are absent stay
 * null.
 */
package app.messenger;

import java.util.List;
import java.util.Map;

/**
 * A messenger user: the payload of getUser and editUser, and the user a user event carries. Fields
 * left null change nothing.
 */
public final class Participant {
    public String name;
    public String displayName;
    public Map customData;
    public List conversations;

    /** Reads the user from a method call's arguments or a reply's payload. */
    public Participant(Map map) {
        // A value of another type fails the cast with a ClassCastException.
        this.name = (String) map.get("name");
        this.displayName = (String) map.get("displayName");
        this.customData = (Map) map.get("customData");
        this.conversations = (List) map.get("conversations");
    }
}
