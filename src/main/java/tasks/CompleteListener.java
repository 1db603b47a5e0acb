/*
 * Single-method callback that receives the finished Task, whether it succeeded, failed or was
 * cancelled.
 */
package tasks;

import com.google.android.gms.tasks.Task;

/**
 * Called when a task completes, whatever its outcome.
 */
public interface CompleteListener {
    void onComplete(Task<?> task);
}
