/*
 * Lifecycle callback that reacts only to the destruction of the one activity it was given; every
 * other callback is empty. token is never written here, so whoever holds the hook must set it.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches an activity while it is recreated: token is the activity's token as the recreation
 * began; destroyed tells whether it has been destroyed since.
 */
public final class ActivityLifecycleHook implements Application.ActivityLifecycleCallbacks {
    public Object token;
    public Activity activity;
    public boolean destroyed;

    public ActivityLifecycleHook(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so another instance of the same activity class is ignored.
        // Clearing the field drops the reference to the destroyed activity.
        if (this.activity == activity) {
            this.activity = null;
            destroyed = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
