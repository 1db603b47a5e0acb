/*
 * Stand-in for Play services' task implementation: completes once with a result or an exception
 * (canceled is the cancelled flag) and runs each completion listener on its executor, at once
 * when the task has already completed.
 */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import tasks.CompleteListener;

public final class zzw<T> extends Task<T> {
    public volatile boolean canceled;
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Object[]> listeners = new ArrayList<>();

    public synchronized boolean isComplete() {
        return complete;
    }

    /**
     * Returns the stored result, which is null before completion or after a failure; Play
     * services' Task instead throws IllegalStateException while incomplete and
     * RuntimeExecutionException when the task failed.
     */
    @Override
    public synchronized T getResult() {
        return result;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public Task<T> addOnCompleteListener(Executor executor, CompleteListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(new Object[] {executor, listener});
                return this;
            }
        }
        notify(executor, listener);
        return this;
    }

    /** Completes with the result; false when the task had already completed. */
    public boolean trySetResult(T value) {
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
        }
        flush();
        return true;
    }

    /** Completes with the exception; false when the task had already completed. */
    public boolean trySetException(Exception e) {
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            exception = e;
        }
        flush();
        return true;
    }

    private void flush() {
        List<Object[]> pending;
        synchronized (this) {
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object[] entry : pending) {
            notify((Executor) entry[0], (CompleteListener) entry[1]);
        }
    }

    private void notify(Executor executor, CompleteListener listener) {
        Runnable call = () -> listener.onComplete(this);
        if (executor == null) {
            call.run();
        } else {
            executor.execute(call);
        }
    }
}
