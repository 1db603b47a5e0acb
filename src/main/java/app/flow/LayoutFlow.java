/*
 * Registers layout consumers for one activity: collect wraps the executor and the consumer in a
 * LayoutEntry, adds it to the registry's entry list and returns it.
 */
package app.flow;

import android.app.Activity;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import layout.LayoutEntry;
import layout.LayoutRegistry;

/**
 * An activity's window layouts as they come; collect adds a consumer for them.
 */
public final class LayoutFlow {
    private final Activity activity;
    private final LayoutRegistry registry;

    public LayoutFlow(Activity activity, LayoutRegistry registry) {
        this.activity = activity;
        this.registry = registry;
    }

    /**
     * Every call adds a new entry, so passing the same consumer twice adds two entries.
     */
    public LayoutEntry collect(Executor executor, Consumer<layoutinfo.LayoutState> consumer) {
        LayoutEntry entry = new LayoutEntry(activity, executor, consumer);
        registry.entries.add(entry);
        return entry;
    }
}
