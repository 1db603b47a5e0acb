/*
 * Holds a context and decides whether collection is on: an explicit setting stored in the
 * library's preference file wins, otherwise the app's own default applies.
 */
package app.crashlytics;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.FirebaseAppHandle;

/**
 * Crashlytics' host side: its context and the collection setting.
 */
public final class CrashlyticsCore {
    public final Context context;

    public CrashlyticsCore(Context context) {
        this.context = context;
    }

    /** The stored collection setting, else the app's data collection default. */
    public static boolean isCollectionEnabled(CrashlyticsCore core, FirebaseAppHandle app) {
        SharedPreferences prefs = core.context.getSharedPreferences("com.google.firebase.crashlytics", 0);
        if (prefs.contains("collection_enabled")) {
            return prefs.getBoolean("collection_enabled", true);
        }
        // Throws IllegalStateException when the app has been deleted.
        return app.isDataCollectionEnabled();
    }
}
