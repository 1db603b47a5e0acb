/*
 * Static helper that closes a Closeable and swallows IOException, for cleanup paths that must not
 * throw.
 */
package utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without throwing.
 */
public final class CloseHelper {
    private CloseHelper() {
    }

    /** Closes closeable if it is not null; a failure is logged with message. */
    public static void closeQuietly(Closeable closeable, String message) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught, so an unchecked exception from close still propagates;
            // the failure is logged at error level with its stack trace.
            Log.e("FirebaseCrashlytics", message, e);
        }
    }
}
