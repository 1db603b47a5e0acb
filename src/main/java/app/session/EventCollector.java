/*
 * Sends each event to every registered listener on the calling thread, in registration order.
 * Tokens come from a synchronized counter, so even concurrent batches get distinct, increasing
 * values starting at 1.
 */
package app.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.task.TaskKey;

/**
 * Collects a player's events for its listeners: each batch gets a token, and each event is posted
 * with its token and flag. signaling tracks the player's media queue.
 */
public final class EventCollector {
    public final Session store;
    public final QueueTracker signaling = new QueueTracker();
    /**
     * This is a copy-on-write list, so listeners may be added or removed while post is looping.
     * Each post sees the list as it was when its loop began.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long nextToken;

    public EventCollector(Session store) {
        this.store = store;
    }

    public synchronized long beginBatch() {
        return ++nextToken;
    }

    public void post(long token, int flag, Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(token, flag, event);
        }
    }

    /** Posts a session manager error (flag 1024) for the item. */
    public void onFailure(Integer id, TaskKey key, Exception error) {
        post(beginBatch(), 1024, error);
    }

    /** Receives the collected events. */
    public interface Listener {
        void onEvent(long token, int flag, Object event);
    }
}
