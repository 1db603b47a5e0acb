/*
 * Wraps the activity window so menus can report a closed action bar panel to the Window.Callback,
 * when one is set.
 */
package compat;

import android.view.Window;

import menu.MenuModel;

/**
 * The activity's compat delegate as its menus see it: the window whose callback hears of them.
 */
public final class CompatDelegate {
    public final Window window;

    public CompatDelegate(Window window) {
        this.window = window;
    }

    /** Tells the window's callback that the action bar's menu panel (108) closed. */
    public void closeMenu(MenuModel menu) {
        Window.Callback callback = window.getCallback();
        // With no callback set, the close goes unreported.
        if (callback != null) {
            callback.onPanelClosed(108, menu);
        }
    }
}
