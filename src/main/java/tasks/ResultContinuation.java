/*
 * Single-method callback that turns a finished task into the result returned to the caller.
 */
package tasks;

import com.google.android.gms.tasks.Task;

/**
 * Maps a completed App Set ID task to the task its caller gets.
 */
public interface ResultContinuation {
    Object handleAppSetIdResult(Task<?> result);
}
