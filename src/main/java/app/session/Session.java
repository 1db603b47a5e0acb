/*
 * Each Session builds its own EventCollector that points back at it. snapshot lets readers iterate
 * the timeline without seeing changes made after the copy.
 */
package app.session;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskKey;

/**
 * The player as its event collector sees it: the last video format, the current item and its
 * timeline of items.
 */
public final class Session {
    public SessionResponse response;
    public TaskKey currentKey;
    public final List<TaskKey> timeline = new ArrayList<>();
    public final EventCollector queue = new EventCollector(this);

    /** A copy of the timeline as it is now. */
    public List<TaskKey> snapshot() {
        return new ArrayList<>(timeline);
    }
}
