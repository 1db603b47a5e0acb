/*
 * Static helpers around task objects. Two of them build tasks that have already finished, one with
 * a result and one with an exception. read blocks its caller until a task finishes, then returns
 * the result or throws.
 */
package parcel;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.zzw;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * Task helpers: already completed tasks, and a blocking wait for a task's result.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    public static <T> zzw<T> completedTask(T result) {
        zzw<T> task = new zzw<>();
        task.trySetResult(result);
        return task;
    }

    public static zzw<Object> failedTask(Exception e) {
        zzw<Object> task = new zzw<>();
        task.trySetException(e);
        return task;
    }

    /**
     * Blocks until the task completes and returns its result; a failed task throws
     * ExecutionException with the failure as cause.
     */
    public static Object read(Task<?> task) throws ExecutionException, InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        task.addOnCompleteListener(null, completed -> done.countDown());
        // Waits with no timeout; an interrupt ends the wait with InterruptedException.
        done.await();
        if (task.isSuccessful()) {
            return task.getResult();
        }
        Exception e = task.getException();
        // A task that finished without success and without an exception is treated as cancelled,
        // and the cause reported is an IllegalStateException.
        throw new ExecutionException(e != null ? e : new IllegalStateException("Task was cancelled"));
    }
}
