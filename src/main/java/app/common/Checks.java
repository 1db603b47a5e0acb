/*
 * Static guards that either throw on failure or return the checked value, so a call can sit inline
 * in an assignment.
 */
package app.common;

import android.text.TextUtils;

/**
 * Argument checks that throw on a bad value.
 */
public final class Checks {
    private Checks() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** Returns the string, or throws IllegalArgumentException with the message when it is empty. */
    public static String checkNotEmpty(String string, Object message) {
        // TextUtils.isEmpty treats null and "" alike, so both throw. The message goes through
        // String.valueOf, so a null message reads "null".
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return string;
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void require(String message, boolean condition) {
        // Note the order of the parameters: the message comes first and the condition second.
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
