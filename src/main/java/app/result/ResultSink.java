/*
 * Both methods only forward to the task's try-set calls, so whichever method runs first decides
 * the task's outcome.
 */
package app.result;

import com.google.android.gms.tasks.zzw;

/**
 * The producer side of a task: completes {@link #task} once, with a result or an error. Later
 * completions are ignored and return false.
 */
public final class ResultSink {
    public final zzw<Object> task = new zzw<>();

    public boolean success(Object result) {
        return task.trySetResult(result);
    }

    public boolean error(Exception e) {
        return task.trySetException(e);
    }
}
