/*
 * Callback whose id and key parameters match TaskFailure's fields, plus the exception.
 */
package app.failure;

import app.task.TaskKey;

/**
 * Told of failures a TaskFailure forwards (DispatchRunnable type 17).
 */
public interface TaskFailureListener {
    void onFailure(int id, TaskKey key, Exception error);
}
