/*
 * Callbacks that an action mode makes to the app: create it with an Android Menu, prepare it with
 * a MenuModel, handle item clicks and clean up when it is destroyed.
 */
package app.actionmode;

import android.view.Menu;
import android.view.MenuItem;

import menu.MenuModel;

/**
 * The app's callback for a contextual action mode.
 */
public interface ActionModeCallback {
    boolean onCreateActionMode(SupportActionMode mode, Menu menu);

    boolean onPrepareActionMode(SupportActionMode mode, MenuModel menu);

    boolean onActionItemClicked(SupportActionMode mode, MenuItem item);

    void onDestroyActionMode(SupportActionMode mode);
}
