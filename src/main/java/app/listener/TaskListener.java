/*
 * Bridges a Play services Task to a ResultSink: onComplete sends the result on success, and
 * otherwise the task's exception.
 */
package app.listener;

import com.google.android.gms.tasks.Task;

import app.result.ResultSink;
import tasks.CompleteListener;

/**
 * Completion listener; kind 2 passes a task's result or failure on to a {@link ResultSink}.
 */
public final class TaskListener implements CompleteListener {
    public final int kind;
    public final Object target;

    public TaskListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(Task<?> task) {
        // Casts target to ResultSink without consulting kind; a target of any other type throws
        // ClassCastException.
        ResultSink sink = (ResultSink) target;
        if (task.isSuccessful()) {
            sink.success(task.getResult());
        } else {
            sink.error(task.getException());
        }
    }
}
