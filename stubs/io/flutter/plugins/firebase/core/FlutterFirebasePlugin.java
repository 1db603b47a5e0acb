/*
 * Stand-in for the FlutterFire core plugin base (not served by any registry): only the shared
 * thread pool the plugins run their work on.
 */
package io.flutter.plugins.firebase.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FlutterFirebasePlugin {
    public static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    private FlutterFirebasePlugin() {
    }
}
