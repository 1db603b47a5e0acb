/*
 * Every windowLayoutInfo call builds a new LayoutFlow from the activity and the one shared
 * registry; nothing is cached per activity.
 */
package app.window;

import android.app.Activity;

import app.flow.LayoutFlow;
import layout.LayoutRegistry;

/**
 * Window layouts from one registry of consumers.
 */
public final class LayoutBackend implements LayoutInfoTracker {
    public final LayoutRegistry registry;

    public LayoutBackend(LayoutRegistry registry) {
        this.registry = registry;
    }

    @Override
    public LayoutFlow windowLayoutInfo(Activity activity) {
        return new LayoutFlow(activity, registry);
    }
}
