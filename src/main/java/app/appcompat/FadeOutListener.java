/*
 * When the action mode's fade-out ends, this hides the mode's view, then either dismisses its
 * popup or asks the view's parent for new insets, drops the finished fade animation and re-applies
 * insets to the sub-decor. It reads the DelegateImpl from the helper's secondary field, so that
 * field must hold one.
 */
package app.appcompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.bridge.DispatchHelper;
import app.viewcompat.ViewInsets;

/**
 * Ends an action mode's fade-out (kind 2): hides the mode's view, dismisses its popup and drops
 * the finished fade.
 */
public final class FadeOutListener extends AnimatorListenerAdapter {
    public final int kind;
    private final DispatchHelper helper;

    public FadeOutListener(int kind, DispatchHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        DelegateImpl delegate = (DelegateImpl) helper.secondary;
        delegate.actionModeView.setVisibility(View.GONE);
        if (delegate.actionModePopup != null) {
            delegate.actionModePopup.dismiss();
        } else if (delegate.actionModeView.getParent() instanceof View) {
            ViewInsets.requestApplyInsets((View) delegate.actionModeView.getParent());
        }
        // View.animate() hands back the same animator for a view, so the listener is cleared to
        // keep later animations of the view from running this again when they end.
        if (delegate.fadeAnimation != null) {
            delegate.fadeAnimation.setListener(null);
            delegate.fadeAnimation = null;
        }
        ViewInsets.requestApplyInsets(delegate.subDecor);
    }
}
