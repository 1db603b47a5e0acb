/*
 * One static single-thread executor, created when the class loads and shared by every caller.
 * Tasks submitted without a delay run one at a time in submission order.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's call thread: every call's actions, SDP steps and events run on it in order.
 */
public final class SdkExecutors {
    public static final ExecutorService callExecutor = Executors.newSingleThreadScheduledExecutor();

    private SdkExecutors() {
    }
}
