package app.runtime;

import android.app.Application;

import app.compat.ActivityLifecycleHook;

/**
 * A step posted for later, chosen by kind: 20 hands an activity's token to its lifecycle hook,
 * 21 unregisters the hook from the application.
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
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
