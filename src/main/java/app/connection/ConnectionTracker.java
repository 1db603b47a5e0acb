/*
 * Lazily created singleton that wraps Context.bindService and unbindService and records which
 * ServiceConnection objects it bound. bind refuses components in a stopped package and records the
 * connection unless it is a ManagedServiceConnection. It removes that record again when binding
 * returns false or throws. unbind unbinds through the recorded connection and drops the record
 * even on failure. Both use the executor-taking bindService overload only on API 29 and later with
 * a non-null executor, and unbind swallows the usual unbind exceptions.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.common.ManagedServiceConnection;
import app.common.Checks;

import app.singleton.ClientHolder;

public final class ConnectionTracker {
    public static final Object lock = new Object();
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile ConnectionTracker instance;
    /**
     * Maps each recorded ServiceConnection to itself; a present key means bind succeeded for it
     * and unbind should remove it.
     */
    public final ConcurrentHashMap bindings = new ConcurrentHashMap();

    public final boolean bind(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        boolean bindService;
        ComponentName component = intent.getComponent();
        // An intent without an explicit component skips the stopped-package check, and so does a
        // package that cannot be found; both go on to bindService.
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // 0x200000 is ApplicationInfo.FLAG_STOPPED
                if ((ClientHolder.getClient(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (!(serviceConnection instanceof ManagedServiceConnection)) {
            // Keys map to themselves, so a repeated bind of the same object returns itself and
            // stays silent. The warning fires only when a different object that is equal to this
            // one is already recorded.
            ServiceConnection putIfAbsent = (ServiceConnection) this.bindings.putIfAbsent(serviceConnection, serviceConnection);
            if (putIfAbsent != null && serviceConnection != putIfAbsent) {
                String format = String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, str, intent.getAction());
                Log.w("ConnectionTracker", format);
            }
            if (executor == null) {
                executor = null;
            }
            try {
                // The executor overload exists from API 29. Older devices, or callers passing no
                // executor, use the three-argument call, whose callbacks arrive on the main
                // thread.
                if (Build.VERSION.SDK_INT < 29 || executor == null) {
                    bindService = context.bindService(intent, serviceConnection, i);
                } else {
                    bindService = context.bindService(intent, i, executor, serviceConnection);
                }
            } catch (Throwable e) {
                // The record is removed on a throw as well as on a false return, so a failed bind
                // leaves no entry for unbind to find.
                this.bindings.remove(serviceConnection, serviceConnection);
                throw e;
            }
            if (!bindService) {
                this.bindings.remove(serviceConnection, serviceConnection);
                return false;
            }
        } else {
            if (executor == null) {
                executor = null;
            }
            // Managed connections are bound the same way but never recorded, so they also skip the
            // duplicate-binding warning.
            bindService = (Build.VERSION.SDK_INT < 29 || executor == null) ? context.bindService(intent, serviceConnection, i) : context.bindService(intent, i, executor, serviceConnection);
        }
        return bindService;
    }

    public final void unbind(Context context, ServiceConnection serviceConnection) {
        // A recorded connection is unbound through the stored instance, and the finally block
        // drops the record even if unbindService throws. Unrecorded and managed connections are
        // unbound directly below.
        if (!(serviceConnection instanceof ManagedServiceConnection) && this.bindings.containsKey(serviceConnection)) {
            try {
                ServiceConnection serviceConnection2 = (ServiceConnection) this.bindings.get(serviceConnection);
                try {
                    context.unbindService(serviceConnection2);
                    return;
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                    return;
                }
            } finally {
                this.bindings.remove(serviceConnection);
            }
        }
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e2) {
        }
    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check under the
     * lock stops two racing threads from each creating an instance.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker tracker = instance;
        Checks.checkNotNull(tracker);
        return tracker;
    }
}
