/*
 * requestApplyInsets does nothing for a null view instead of throwing.
 */
package app.viewcompat;

import android.view.View;

/**
 * Window inset helpers.
 */
public final class ViewInsets {
    private ViewInsets() {
    }

    public static void requestApplyInsets(View view) {
        if (view != null) {
            view.requestApplyInsets();
        }
    }
}
