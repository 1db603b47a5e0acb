/*
 * execute receives the source's index, the item's key and the event details.
 */
package app.task;

/**
 * Receives the events a TaskRequest forwards (DispatchRunnable type 1).
 */
public interface TaskRunner {
    void execute(int id, TaskKey key, TaskCallback callback);
}
