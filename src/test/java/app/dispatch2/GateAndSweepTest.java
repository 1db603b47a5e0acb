/*
 * Runs DispatchTask modes against a CountdownGate, a ReferenceCache and an Activity. The gate test
 * follows a count down to zero and past it, and a gate that starts at zero. The sweep test forces
 * garbage collection until a weakly held cache entry is enqueued, then runs the sweep. The
 * activity test checks recreation through the main looper.
 */
package app.dispatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.cache.CacheSweepListener;
import app.instances.ReferenceCache;
import app.tasks.CountdownGate;

@RunWith(RobolectricTestRunner.class)
public class GateAndSweepTest {

    @Test
    public void gateCompletesAtZeroAndRecordsAnOverCount() {
        CountdownGate gate = new CountdownGate(2);
        // Mode 15 counts the gate down: 2 to 1 leaves it open, 1 to 0 completes it.
        new DispatchTask(15, gate).run();
        assertFalse(gate.done);
        new DispatchTask(15, gate).run();
        assertTrue(gate.done);
        // A count on an already completed gate keeps pendingCount at 0 and records no failure.
        new DispatchTask(15, gate).run();
        assertEquals(0, gate.pendingCount);
        assertNull(gate.failure);

        CountdownGate empty = new CountdownGate(0);
        // A gate that starts at 0 is not done yet, and counting it down records an
        // IllegalStateException instead of completing it.
        new DispatchTask(15, empty).run();
        assertFalse(empty.done);
        assertTrue(empty.failure instanceof IllegalStateException);
    }

    @Test
    public void sweepDropsOnlyCollectedIds() throws Exception {
        ReferenceCache cache = new ReferenceCache(new CacheSweepListener() { });
        Object kept = new Object();
        cache.addInstance(1L, kept);
        cache.addInstance(2L, new Object());
        // With its strong entry gone, id 2 is held only weakly, so the collector can take its
        // object.
        cache.strongInstances.remove(2L);
        java.lang.ref.Reference<?> collected = null;
        // referenceIds maps each reference to its id, so the scan finds the reference whose id is
        // 2.
        for (Object entry : ((java.util.Map<?, ?>) cache.referenceIds).entrySet()) {
            if (Long.valueOf(2L).equals(((java.util.Map.Entry<?, ?>) entry).getValue())) {
                collected = (java.lang.ref.Reference<?>) ((java.util.Map.Entry<?, ?>) entry).getKey();
            }
        }
        // the sweep reads the reference queue: wait until the collector has put the reference there
        for (int i = 0; i < 250 && !collected.isEnqueued(); i++) {
            System.gc();
            Thread.sleep(20);
        }

        // Mode 0 sweeps: enqueued ids leave weakInstances and referenceIds, while id 1, still held
        // strongly, stays.
        new DispatchTask(0, cache).run();
        assertEquals(1, cache.weakInstances.size());
        assertSame(kept, cache.getInstance(1L));
        assertEquals(1, cache.referenceIds.size());
        // The sweep also schedules its next run on the main looper 30 s ahead.
        assertEquals(Duration.ofSeconds(30), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis())));
    }

    @Test
    public void recreateMakesANewActivityUnlessFinishing() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity first = controller.get();
        // Mode 18 asks for recreation; idling the looper lets the controller swap in the new
        // instance.
        new DispatchTask(18, first).run();
        ShadowLooper.idleMainLooper();
        Activity second = controller.get();
        assertNotSame(first, second);
        // A finishing activity is not recreated, so the controller keeps the same instance.
        second.finish();
        new DispatchTask(18, second).run();
        ShadowLooper.idleMainLooper();
        assertSame(second, controller.get());
    }
}
