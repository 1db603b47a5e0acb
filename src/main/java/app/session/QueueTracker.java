/*
 * Mostly a mutable record of queue state that its owners fill in. resolve is static and matches
 * the session's current key against the queued routes first, then against primary.
 */
package app.session;

import java.util.List;

import app.collect.TaskRoutes;
import app.task.TaskKey;

/**
 * Tracks a player's media queue (DispatchRunnable type 13): the queued items, the playing one,
 * the one being read and the active one resolved against the player's current item.
 */
public final class QueueTracker {
    public Object routes;
    public Object primary;
    public TaskKey requested;
    public TaskKey active;
    public Object config;
    public List<TaskKey> timeline;

    /**
     * The queued item that is the player's current one, or primary when that is; null when
     * neither is.
     */
    public static TaskKey resolve(Object store, TaskRoutes routes, TaskKey primary, SignalingConfig config) {
        TaskKey current = ((Session) store).currentKey;
        if (current == null) {
            return null;
        }
        if (routes != null) {
            // Matching uses TaskKey.equals, which compares uids. The queued key itself is
            // returned, not the session's own key object.
            for (Object key : routes) {
                if (current.equals(key)) {
                    return (TaskKey) key;
                }
            }
        }
        // Example: current uid 7, no route with uid 7 and primary uid 7 gives primary; with
        // primary uid 8 the result is null.
        return current.equals(primary) ? primary : null;
    }

    public void update(List<TaskKey> timeline) {
        this.timeline = timeline;
    }
}
