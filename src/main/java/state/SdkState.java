/*
 * Static holder for process-wide SDK values. The private constructor prevents instances, and the
 * callback executor's single thread runs callbacks one at a time in submission order.
 */
package state;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide SDK state.
 */
public final class SdkState {
    /**
     * The logged-in user's display name, or null when logged out.
     */
    public static volatile String currentUser;

    /**
     * Runs callbacks that must not run on the SDK's own threads.
     */
    public static final Executor callbackExecutor = Executors.newSingleThreadExecutor();

    private SdkState() {
    }
}
