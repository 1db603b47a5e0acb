/*
 * Holds the Android context that apps are created in. The static cache is one map shared by every
 * registry instance, so its entries outlive any single registry.
 */
package app.registry;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The core plugin's host side: creates apps in its context; cache keeps each app's auth domain
 * by app name.
 */
public final class AppRegistry {
    public static final Map<String, String> cache = new HashMap<>();
    public final Context context;

    public AppRegistry(Context context) {
        this.context = context;
    }
}
