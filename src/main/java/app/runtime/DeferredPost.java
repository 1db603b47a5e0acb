/*
 * A Runnable that carries a target, a kind and an argument. When run, it casts target and arg to
 * the types its kind expects, so a mismatched pair throws ClassCastException.
 */
package app.runtime;

import android.app.Application;
import android.content.SharedPreferences;

import app.compat.ActivityLifecycleHook;
import app.result.ResultSink;
import worker.WorkerClient;

import java.util.UUID;

/**
 * A step posted for later, chosen by kind: 20 hands an activity's token to its lifecycle hook,
 * 21 unregisters the hook from the application, 23 completes the sink (arg) with the App Set ID
 * kept in the worker client's (target) preferences, created on first use.
 */
public final class DeferredPost implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public DeferredPost(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 20:
                ((ActivityLifecycleHook) target).token = arg;
                return;
            case 21:
                ((Application) target).unregisterActivityLifecycleCallbacks((ActivityLifecycleHook) arg);
                return;
            case 23:
                // Mode 0 opens the preferences privately to the app. The same file and key are
                // read every time, so one stored ID is reused on every later run.
                SharedPreferences prefs = ((WorkerClient) target).context.getSharedPreferences("app_set_id_storage", 0);
                String id = prefs.getString("app_set_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    // apply writes in the background, so the new ID goes to the sink right away
                    // rather than after the write finishes.
                    prefs.edit().putString("app_set_id", id).apply();
                }
                ((ResultSink) arg).success(id);
                return;
            default:
                // Any kind other than 20, 21 or 23 throws instead of silently doing nothing.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
