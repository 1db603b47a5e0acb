/*
 * Immutable pair of an index and the item's TaskKey, both fixed at construction.
 */
package app.task;

/**
 * The source of events forwarded to a TaskRunner: its index and the queue item they concern.
 */
public final class TaskRequest {
    public final int id;
    public final TaskKey key;

    public TaskRequest(int id, TaskKey key) {
        this.id = id;
        this.key = key;
    }
}
