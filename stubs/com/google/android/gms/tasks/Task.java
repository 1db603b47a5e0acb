/*
 * Stand-in for Play services' Task (not served by any registry): the result of work that
 * completes later. Only the members the project calls: isSuccessful(), getResult(),
 * getException() (the failure), addOnCompleteListener(executor, listener).
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

import tasks.CompleteListener;

public abstract class Task<T> {
    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    public abstract Task<T> addOnCompleteListener(Executor executor, CompleteListener listener);
}
