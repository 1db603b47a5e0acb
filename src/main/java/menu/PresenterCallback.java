/*
 * Callbacks a menu presenter uses when it closes menus or opens a sub-menu.
 */
package menu;

/**
 * Told when a menu presenter closes a menu or opens a sub-menu.
 */
public interface PresenterCallback {
    void dispatchMenuEvent(MenuModel menu, boolean allMenusAreClosing);

    boolean openMenu(MenuModel subMenu);
}
