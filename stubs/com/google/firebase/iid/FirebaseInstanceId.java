/*
 * Stand-in for Firebase Instance ID (not served by any registry). Only the members the project
 * uses: j is the shared token store, h the new-token listeners, e(task, seconds) schedules a
 * background sync task.
 */
package com.google.firebase.iid;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import iid.InstanceIdStore;

public final class FirebaseInstanceId {
    public static InstanceIdStore j = new InstanceIdStore();
    private static final ScheduledExecutorService syncExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FirebaseInstanceId");
        thread.setDaemon(true);
        return thread;
    });
    public final ArrayList h = new ArrayList();

    public static void e(Runnable syncTask, long delaySeconds) {
        syncExecutor.schedule(syncTask, delaySeconds, TimeUnit.SECONDS);
    }
}
