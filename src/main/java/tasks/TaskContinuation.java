/*
 * Single-method callback that takes a successful task's result and returns the next task to chain.
 */
package tasks;

import com.google.android.gms.tasks.zzw;

/**
 * Runs after a successful task and returns the task that follows it.
 */
public interface TaskContinuation {
    zzw<?> fetchSettings(Object result);
}
