/*
 * Receives a menu's change notices and item selections, with the menu passed each time.
 */
package menu;

import android.view.MenuItem;

/**
 * Told of a menu's changes and item selections.
 */
public interface MenuCallback {
    void onMenuChanged(MenuModel menu);

    boolean onMenuItemSelected(MenuModel menu, MenuItem item);
}
