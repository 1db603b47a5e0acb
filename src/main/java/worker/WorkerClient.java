/*
 * Immutable holder for the Context and ExecutorService passed in, both stored as given.
 */
package worker;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * The App Set ID client: the context it reads ids for and the executor its retries run on.
 */
public final class WorkerClient {
    public final Context context;
    public final ExecutorService executor;

    public WorkerClient(Context context, ExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }
}
