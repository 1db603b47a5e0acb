/*
 * Runs loader setup in two steps: startInitialization submits the data-directory lookup to a
 * single-thread executor, and ensureInitializationComplete waits on that Future and caches its
 * result.
 */
package app.loader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The engine loader: initialization runs in the background (startInitialization); SwitchTask
 * kind 2 waits for it and then completes it on the main thread through InitTask.
 */
public final class Loader {
    public Future<InitResult> initialization;
    public InitResult result;

    public void startInitialization(Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Context appContext = context.getApplicationContext();
        initialization = executor.submit(() -> new InitResult(appContext.getDataDir().getPath()));
        // shutdown still lets the submitted task finish, after which the thread ends.
        executor.shutdown();
    }

    /** Waits for initialization and keeps its result. */
    public void ensureInitializationComplete(Context context) {
        // Later calls return at once. startInitialization must run first, or initialization is
        // null.
        if (result != null) {
            return;
        }
        try {
            result = initialization.get();
        } catch (Exception e) {
            // Interruption or a failed lookup is rethrown unchecked, and result stays null, so a
            // later call waits on the same Future again.
            throw new RuntimeException(e);
        }
    }
}
