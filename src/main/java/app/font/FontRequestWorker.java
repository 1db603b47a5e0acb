/*
 * Fetches fonts through FontsContract off the caller's thread: load reads the executor under the
 * lock, runs fetchFonts on it, and reports either the first font's URI or a Throwable to the
 * callback.
 */
package app.font;

import android.content.Context;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

import app.singleton.LoadCallback;

/**
 * Fetches a font from a font provider on executor and reports the first font's file.
 */
public final class FontRequestWorker {
    public final Object lock = new Object();
    /**
     * Must be set before load is called; while it is null, load throws NullPointerException on the
     * calling thread, before any callback runs.
     */
    public Executor executor;
    private final Context context;
    private final FontRequest request;

    public FontRequestWorker(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(LoadCallback callback) {
        Executor target;
        synchronized (lock) {
            // Read under the lock, so a value assigned by another thread inside the same lock is
            // seen.
            target = executor;
        }
        target.execute(() -> {
            try {
                // A null cancellation signal, so the fetch cannot be cancelled.
                FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
                FontsContract.FontInfo[] fonts = result.getFonts();
                // Any non-OK status, an empty font list or a bad first entry becomes an exception,
                // so every failure reaches onFailure; for example, STATUS_OK with zero fonts still
                // fails.
                if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK || fonts.length == 0
                        || fonts[0].getResultCode() != FontsContract.Columns.RESULT_CODE_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                callback.onLoaded(fonts[0].getUri());
            } catch (Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
