/*
 * Static checks only; the private constructor prevents instances, and the null check names the
 * pending result in its message.
 */
package app.util;

/**
 * Checks shared by the API client pieces.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** Throws NullPointerException when the pending result is null. */
    public static void checkPendingResult(Object result) {
        if (result == null) {
            throw new NullPointerException("null pending result");
        }
    }
}
