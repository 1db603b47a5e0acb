/*
 * Builds a message from a loosely typed map, so one class serves both outgoing requests and
 * incoming events. Keys that are absent stay null.
 */
package app.messenger;

import java.util.List;
import java.util.Map;

/**
 * A message in a conversation: the payload of sendMessage and editMessage, and what a message,
 * typing or read event reports. Fields left null change nothing.
 */
public final class Message {
    public String uuid;
    public String conversation;
    public String text;
    public List payload;
    public Long sequence;

    /** Reads the message from a method call's arguments or a reply's payload. */
    public Message(Map map) {
        this.uuid = (String) map.get("uuid");
        this.conversation = (String) map.get("conversation");
        this.text = (String) map.get("text");
        this.payload = (List) map.get("payload");
        // Any Number is accepted and widened, so an Integer 7 becomes 7L. A missing key keeps null
        // rather than 0, so the request leaves the sequence unchanged.
        this.sequence = map.get("sequence") == null ? null : ((Number) map.get("sequence")).longValue();
    }

    /**
     * The conversation the message belongs to: the typing window is kept per conversation, and a
     * message sent or edited there ends it.
     */
    public final String getId() {
        return conversation;
    }
}
