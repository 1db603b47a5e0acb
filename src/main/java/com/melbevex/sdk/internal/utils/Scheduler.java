/*
 * Hands out one lazily created executor whose single daemon thread runs immediate tasks and
 * millisecond timers, each in the order it was submitted or falls due.
 */
package com.melbevex.sdk.internal.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's shared scheduled executor. Its one thread is also the SDK's callback thread, so
 * timers and callbacks never run at the same time.
 */
public final class Scheduler {
    /**
     * Guarded by the synchronized getInstance, so two first callers cannot create two executors.
     */
    private static Scheduler instance;

    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SDK-callbacks");
        // Daemon, so this thread alone does not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    /**
     * Runs task on the SDK's callback thread, after what is already queued there.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs task on the callback thread after delayMs milliseconds.
     */
    public ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        // A zero or negative delay runs the task as soon as the thread is free.
        return executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
