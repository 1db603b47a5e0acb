/*
 * Stores the display feature rectangles by reference, so later changes to the passed list show
 * through.
 */
package layoutinfo;

import android.graphics.Rect;

import java.util.List;

/**
 * A window's layout: the bounds of its display features (folds, hinges).
 */
public final class LayoutState {
    public final List<Rect> displayFeatures;

    public LayoutState(List<Rect> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
