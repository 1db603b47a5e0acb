/*
 * Stand-in for the FlutterFire plugin registry (not served by any registry): the constants each
 * registered plugin gives for an app, by plugin channel name.
 */
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.zzw;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.FirebaseAppHandle;

public final class FlutterFirebasePluginRegistry {
    public static final Map<String, Map<String, Object>> plugins = new ConcurrentHashMap<>();

    private FlutterFirebasePluginRegistry() {
    }

    /** Completes on the plugins' thread pool with every registered plugin's constants. */
    public static Task<Map<String, Object>> getPluginConstantsForFirebaseApp(FirebaseAppHandle app) {
        zzw<Map<String, Object>> task = new zzw<>();
        FlutterFirebasePlugin.cachedThreadPool.execute(() -> {
            app.checkNotDeleted();
            // Copies stored constants directly, whereas FlutterFire asks each registered plugin
            // for its own constants.
            task.trySetResult(new HashMap<>(plugins));
        });
        return task;
    }
}
