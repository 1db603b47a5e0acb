/*
 * Stand-in for Play services' Task (not served by any registry): the result of work that
 * completes later. Only the members the project calls: h() is isSuccessful, d() the failure,
 * c(executor, listener) adds a completion listener.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

import tasks.CompleteListener;

public abstract class Task<T> {
    public abstract boolean h();

    public abstract Exception d();

    public abstract Task<T> c(Executor executor, CompleteListener listener);
}
