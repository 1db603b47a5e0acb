/*
 * Speeds up SDK timers in tests. into swaps an object's executor field for a FastTimers instance,
 * whose schedule and scheduleAtFixedRate divide delays by FACTOR, and restore puts every recorded
 * original back in one pass.
 */
package app.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An executor whose delays run FACTOR times faster, put in place of an SDK executor field so its
 * 10 s, 60 s and 5 s timers can be checked in a fraction of the time.
 */
final class FastTimers extends ScheduledThreadPoolExecutor {
    static final int FACTOR = 20;
    /**
     * Each entry holds the owner, the field and the original value, in the order they were
     * swapped.
     */
    private static final List<Object[]> SWAPPED = new ArrayList<>();

    private FastTimers() {
        super(1, r -> {
            Thread thread = new Thread(r, "fast-timers");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Replaces owner's executor field until restore(). */
    static void into(Object owner, String fieldName) throws Exception {
        Field field = owner.getClass().getField(fieldName);
        field.setAccessible(true);
        // The original is recorded before it is replaced, so restore can put it back.
        SWAPPED.add(new Object[] {owner, field, field.get(owner)});
        field.set(owner, new FastTimers());
    }

    /** Puts the replaced executors back; the fast ones keep serving what was scheduled on them. */
    static void restore() throws Exception {
        for (Object[] swap : SWAPPED) {
            ((Field) swap[1]).set(swap[0], swap[2]);
        }
        SWAPPED.clear();
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        // Delays are converted to milliseconds and then divided, so 10 s becomes 500 ms, and
        // anything under 20 ms becomes 0 and runs at once.
        return super.schedule(task, unit.toMillis(delay) / FACTOR, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
        // Both the first delay and the period shrink; for example, a 60 s period becomes 3000 ms.
        return super.scheduleAtFixedRate(task, unit.toMillis(delay) / FACTOR, unit.toMillis(period) / FACTOR, TimeUnit.MILLISECONDS);
    }
}
