/*
 * Runnable that blocks until Loader's background work finishes, then posts onInitialized to the
 * callback's handler.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;

import app.startup.StartupCallback;

/**
 * Completes the loader's initialization on the main thread, then tells the callback on its
 * handler.
 */
public final class InitTask implements Runnable {
    private final Loader loader;
    private final Context context;
    private final Handler callbackHandler;
    private final StartupCallback callback;

    public InitTask(Loader loader, Context context, Handler callbackHandler, StartupCallback callback) {
        this.loader = loader;
        this.context = context;
        this.callbackHandler = callbackHandler;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Blocks the running thread until the Future completes; if it fails, this throws and the
        // callback is never posted.
        loader.ensureInitializationComplete(context.getApplicationContext());
        // Posted rather than called directly, so onInitialized runs on the handler's thread.
        callbackHandler.post(callback::onInitialized);
    }
}
