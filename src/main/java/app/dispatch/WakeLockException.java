/*
 * Checked exception whose no-argument form carries a fixed message saying a wakelock needs a
 * foreground activity.
 */
package app.dispatch;

public final class WakeLockException extends Exception {
    public WakeLockException() {
        super("wakelock requires a foreground activity");
    }

    public WakeLockException(String str) {
        super(str);
    }

    public WakeLockException(String str, Throwable th) {
        super(str, th);
    }
}
