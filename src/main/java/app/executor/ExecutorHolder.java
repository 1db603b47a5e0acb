/*
 * Immutable holder for one Executor reference, set once in the constructor.
 */
package app.executor;

import java.util.concurrent.Executor;

/**
 * Holds the executor resolved for one qualifier.
 */
public final class ExecutorHolder {
    public final Executor executor;

    public ExecutorHolder(Executor executor) {
        this.executor = executor;
    }
}
