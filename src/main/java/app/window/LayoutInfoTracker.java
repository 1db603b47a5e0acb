/*
 * Its one method maps an activity to a LayoutFlow of that activity's window layouts.
 */
package app.window;

import android.app.Activity;

import app.flow.LayoutFlow;

/**
 * Gives an activity's window layouts.
 */
public interface LayoutInfoTracker {
    LayoutFlow windowLayoutInfo(Activity activity);
}
