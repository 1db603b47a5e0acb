/*
 * Serializes tasks on top of any Executor. enqueue adds a task and starts one only when nothing is
 * running. Each task, when it finishes, pulls the next, so tasks never overlap and run in order.
 */
package app.queue;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one at a time, in the order they were enqueued, on an underlying executor.
 */
public final class Queue implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /**
     * True from when a task is handed to the executor until the queue is found empty. Guarded by
     * this object's lock.
     */
    private boolean running;

    public Queue(Executor executor) {
        this.executor = executor;
    }

    /** Adds a task; it runs after every task enqueued before it has finished. */
    public synchronized void enqueue(Runnable task) {
        tasks.add(task);
        if (!running) {
            next();
        }
    }

    @Override
    public void execute(Runnable task) {
        enqueue(task);
    }

    private synchronized void next() {
        Runnable task = tasks.poll();
        // An empty queue clears running, so the next enqueue starts the chain again.
        running = task != null;
        if (task != null) {
            executor.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally, so a task that throws still lets the next task run. With A and B
                    // enqueued, B starts only after A ends.
                    next();
                }
            });
        }
    }
}
