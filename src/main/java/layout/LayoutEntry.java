/*
 * Binds one layout consumer to an activity and to the executor it must be called on, and keeps the
 * last layout it was given.
 */
package layout;

import android.app.Activity;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import layoutinfo.LayoutState;

/**
 * One consumer of an activity's window layout, called on its executor; lastState is the last
 * layout it was given.
 */
public final class LayoutEntry {
    public final Activity activity;
    public final Executor executor;
    public final Consumer<LayoutState> consumer;
    /**
     * Starts null, meaning no layout has been given yet.
     */
    public LayoutState lastState;

    public LayoutEntry(Activity activity, Executor executor, Consumer<LayoutState> consumer) {
        this.activity = activity;
        this.executor = executor;
        this.consumer = consumer;
    }
}
