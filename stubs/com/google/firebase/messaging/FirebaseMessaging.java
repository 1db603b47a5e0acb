/*
 * Stand-in for Firebase Cloud Messaging's entry class (not served by any registry). Only the
 * members the project uses: c is the application context, f the auto-init setting, d() the
 * default instance, j(enabled) sets auto-init, c(task, seconds) schedules a sync task and
 * onNewToken keeps the latest registration token.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static final ScheduledExecutorService syncExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FirebaseMessaging-sync");
        thread.setDaemon(true);
        return thread;
    });
    public final Context c;
    public final AutoInit f;
    public volatile String token;

    public FirebaseMessaging(Context context) {
        this.c = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.f = new AutoInit(this.c);
        synchronized (FirebaseMessaging.class) {
            instance = this;
        }
    }

    /** The default instance; throws when none was created. */
    public static synchronized FirebaseMessaging d() {
        if (instance == null) {
            throw new IllegalStateException("No default instance was created.");
        }
        return instance;
    }

    public static void c(Runnable syncTask, long delaySeconds) {
        syncExecutor.schedule(syncTask, delaySeconds, TimeUnit.SECONDS);
    }

    public void j(boolean enabled) {
        f.enabled(enabled);
    }

    public void onNewToken(String newToken) {
        this.token = newToken;
    }

    /** The auto-init setting, kept in the messaging preferences; on unless turned off. */
    public static final class AutoInit {
        private final SharedPreferences prefs;

        AutoInit(Context context) {
            this.prefs = context.getSharedPreferences("messaging_settings", 0);
        }

        void enabled(boolean enabled) {
            prefs.edit().putBoolean("autoInit", enabled).apply();
        }

        /**
         * When the setting was never written, this stub always gives true, whereas Firebase
         * Messaging also consults the manifest's firebase_messaging_auto_init_enabled entry before
         * defaulting.
         */
        public boolean m() {
            return prefs.getBoolean("autoInit", true);
        }
    }
}
