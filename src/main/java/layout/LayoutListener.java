/*
 * Receives each window layout change together with the activity whose window changed.
 */
package layout;

import android.app.Activity;

import layoutinfo.LayoutState;

/**
 * Told of an activity's new window layout.
 */
public interface LayoutListener {
    void notifyActivityChanged(Activity activity, LayoutState state);
}
