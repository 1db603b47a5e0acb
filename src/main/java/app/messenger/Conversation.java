/*
 * Mutable conversation record filled from a map, whose boxed fields let null stand apart from
 * false or zero. The map must not be null.
 */
package app.messenger;

import app.events.EventSource;

import java.util.List;
import java.util.Map;

/**
 * A conversation: the payload of createConversation and editConversation, and the event that
 * reports one. Fields left null change nothing.
 */
public final class Conversation extends MessengerEvent {
    /**
     * Public and non-final, so prepare and callers can change fields after construction.
     */
    public String uuid;
    public String title;
    public Boolean isPublic;
    public List participants;
    public Map customData;
    public Long createdTime;
    public Long lastSequence;

    /** Reads the conversation from a method call's arguments or a reply's payload. */
    public Conversation(EventSource eventSource, long token, int type, Map map) {
        super(eventSource, token, type);
        // Each cast is checked at runtime: a value of the wrong type throws ClassCastException,
        // and a missing key leaves the field null.
        this.uuid = (String) map.get("uuid");
        this.title = (String) map.get("title");
        this.isPublic = (Boolean) map.get("isPublic");
        this.participants = (List) map.get("participants");
        this.customData = (Map) map.get("customData");
        // Any Number is accepted and narrowed with longValue; for example, an Integer 42 and a
        // Double 42.9 both give 42L.
        this.createdTime = map.get("createdTime") == null ? null : ((Number) map.get("createdTime")).longValue();
        this.lastSequence = map.get("lastSequence") == null ? null : ((Number) map.get("lastSequence")).longValue();
    }

    /**
     * Readies the conversation for an edit: participants change through their own requests and
     * the service sets the times and sequence, so none of them is sent.
     */
    public final void prepare() {
        this.participants = null;
        this.createdTime = null;
        this.lastSequence = null;
    }
}
