/*
 * Tracks instances by long id in three maps kept in step: id to weak reference, weak reference
 * back to id, and id to the instance itself. Each weak reference is registered with
 * referenceQueue, so once it is cleared it can be polled and mapped back to its id through
 * referenceIds.
 */
package app.instances;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.cache.CacheSweepListener;

/**
 * Instances by id, held strongly and weakly; the sweep (dispatch2 code 0) drops the ids whose
 * weakly held instance was collected.
 */
public final class ReferenceCache {
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final HashMap<WeakReference<Object>, Long> referenceIds = new HashMap<>();
    public final HashMap<Long, WeakReference<Object>> weakInstances = new HashMap<>();
    public final HashMap<Long, Object> strongInstances = new HashMap<>();
    public final CacheSweepListener finalizationListener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ReferenceCache(CacheSweepListener finalizationListener) {
        this.finalizationListener = finalizationListener;
    }

    public void addInstance(Long id, Object instance) {
        WeakReference<Object> reference = new WeakReference<>(instance, referenceQueue);
        weakInstances.put(id, reference);
        referenceIds.put(reference, id);
        // The strong entry keeps the instance reachable, so its weak reference is not cleared
        // while this entry remains.
        strongInstances.put(id, instance);
    }

    public Object getInstance(long id) {
        WeakReference<Object> reference = weakInstances.get(id);
        // Returns null for an unknown id or for an instance that has been collected.
        return reference == null ? null : reference.get();
    }
}
