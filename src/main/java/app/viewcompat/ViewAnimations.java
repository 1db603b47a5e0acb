/*
 * animate returns the view's own ViewPropertyAnimator, so repeated calls for one view get the same
 * animator.
 */
package app.viewcompat;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * View animation helpers.
 */
public final class ViewAnimations {
    private ViewAnimations() {
    }

    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }
}
