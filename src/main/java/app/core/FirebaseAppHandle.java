/*
 * Keeps a process-wide registry of named apps in a static map, guarded by synchronizing on the
 * map. create adds an app and fails on a duplicate name; defaultApp fetches "[DEFAULT]" or fails.
 * Each instance gates its reads through checkNotDeleted.
 */
package app.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.firebase.Config;

/**
 * A named Firebase app: its options and application context. Apps are kept by name; the default
 * one is named "[DEFAULT]". A deleted app refuses further use.
 */
public final class FirebaseAppHandle {
    private static final Map<String, FirebaseAppHandle> apps = new HashMap<>();
    public final String name;
    public final Config options;
    public final Context context;
    /**
     * Volatile so a change made on one thread is seen by checkNotDeleted on another.
     */
    public volatile boolean deleted;

    private FirebaseAppHandle(Context context, String name, Config options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    /** Creates the app under the name; throws when an app of that name already exists. */
    public static FirebaseAppHandle create(Config options, Context context, String name) {
        // Prefers the application context, so the app does not hold a shorter-lived context, and
        // falls back to the given one when that is null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (apps) {
            if (apps.containsKey(name)) {
                throw new IllegalStateException("An app named " + name + " already exists");
            }
            FirebaseAppHandle app = new FirebaseAppHandle(appContext, name, options);
            apps.put(name, app);
            return app;
        }
    }

    public static FirebaseAppHandle defaultApp() {
        synchronized (apps) {
            FirebaseAppHandle app = apps.get("[DEFAULT]");
            if (app == null) {
                throw new IllegalStateException("No default app was created");
            }
            return app;
        }
    }

    public void checkNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("The app was deleted");
        }
    }

    /** Data collection is on unless the app's preferences turn it off. */
    public boolean isDataCollectionEnabled() {
        checkNotDeleted();
        // Reads the private preference file named after the app, so the default app uses
        // "app_settings:[DEFAULT]"; an absent key means true.
        return context.getSharedPreferences("app_settings:" + name, 0)
                .getBoolean("dataCollectionEnabled", true);
    }
}
