/*
 * Holds one process-wide single-thread executor, so tasks submitted to it run one at a time, in
 * the order they were submitted.
 */
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors shared by SDK tasks.
 */
public final class TaskExecutors {
    /**
     * One background thread for short bookkeeping tasks.
     */
    public static final Executor shared = Executors.newSingleThreadExecutor();

    private TaskExecutors() {
    }
}
