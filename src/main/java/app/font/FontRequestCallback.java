/*
 * Wraps a LoadCallback so that the load's ThreadPoolExecutor is shut down once an outcome is
 * delivered, whether success or failure.
 */
package app.font;

import java.util.concurrent.ThreadPoolExecutor;

import app.singleton.LoadCallback;

/**
 * Hands a font load's outcome to the callback, then shuts the load's executor down.
 */
public final class FontRequestCallback implements LoadCallback {
    private final LoadCallback callback;
    private final ThreadPoolExecutor executor;

    public FontRequestCallback(LoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Object font) {
        // The finally block shuts the executor down even when the callback throws, and that
        // exception still propagates. Shutdown lets queued tasks finish but refuses new ones.
        try {
            callback.onLoaded(font);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        try {
            callback.onFailure(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
