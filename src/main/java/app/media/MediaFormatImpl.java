/*
 * Returns a stable id: the first call creates and stores one, and later calls read it back.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps a random installation id in the app's preferences, created on first use.
 */
public final class MediaFormatImpl implements MediaFormat2 {
    public final Context context;

    public MediaFormatImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized String installId() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.crashlytics", 0);
        String id = prefs.getString("crashlytics.installation.id", null);
        if (id == null) {
            // 32 lowercase hex characters: a random UUID with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "").toLowerCase();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // id for the next read.
            prefs.edit().putString("crashlytics.installation.id", id).apply();
        }
        return id;
    }
}
