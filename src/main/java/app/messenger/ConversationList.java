/*
 * Holds the public conversation ids that a getPublicConversations reply delivers.
 */
package app.messenger;

import app.events.EventSource;

import java.util.List;

/**
 * The reply to getPublicConversations: the ids of the conversations anyone may join.
 */
public final class ConversationList extends MessengerEvent {
    public final List conversations;

    public ConversationList(EventSource eventSource, long token, int type, List conversations) {
        super(eventSource, token, type);
        // Stores the given list itself, not a copy.
        this.conversations = conversations;
    }
}
