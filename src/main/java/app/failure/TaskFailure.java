/*
 * Immutable pair of an int index and a TaskKey, matching the first two arguments of
 * TaskFailureListener.onFailure.
 */
package app.failure;

import app.task.TaskKey;

/**
 * The source of failures forwarded to a TaskFailureListener: its index and queue item.
 */
public final class TaskFailure {
    public final int id;
    public final TaskKey key;

    public TaskFailure(int id, TaskKey key) {
        this.id = id;
        this.key = key;
    }
}
