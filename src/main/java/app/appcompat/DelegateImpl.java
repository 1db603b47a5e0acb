/*
 * Holds the window, the sub-decor and the action-mode view state that an action mode's fade and
 * back handling share. It keeps a back callback registered exactly while actionMode is non-null.
 * Callers must call updateBackCallback after setting or clearing actionMode; the callback itself
 * only finishes the current mode.
 */
package app.appcompat;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.PopupWindow;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import app.actionmode.SupportActionMode;

/**
 * The activity's compat delegate as its action mode sees it: the window, the action mode's view
 * or popup and its fade, and the back callback that ends the mode while it runs.
 */
public final class DelegateImpl {
    public final Window window;
    public final View subDecor;
    public View actionModeView;
    public PopupWindow actionModePopup;
    public Runnable showActionModePopup;
    public ViewPropertyAnimator fadeAnimation;
    public SupportActionMode actionMode;
    private OnBackInvokedCallback backCallback;

    public DelegateImpl(Window window, View subDecor) {
        this.window = window;
        this.subDecor = subDecor;
    }

    /** Registers the back callback while an action mode runs and unregisters it after. */
    public void updateBackCallback() {
        boolean wanted = actionMode != null;
        // Nothing to do when registration already matches the mode, for example when actionMode is
        // set and a callback exists, or when both are null; this keeps repeated calls from
        // registering twice.
        if (wanted == (backCallback != null)) {
            return;
        }
        OnBackInvokedDispatcher dispatcher = window.getOnBackInvokedDispatcher();
        if (wanted) {
            // The lambda reads actionMode again when back is pressed, because the mode may have
            // ended before updateBackCallback clears the callback.
            backCallback = () -> {
                if (actionMode != null) {
                    actionMode.finish();
                }
            };
            dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
        } else {
            // The same callback object that was registered is passed back, and the field is
            // cleared so a later mode registers a new one.
            dispatcher.unregisterOnBackInvokedCallback(backCallback);
            backCallback = null;
        }
    }
}
