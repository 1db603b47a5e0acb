/*
 * Gives the menu callbacks a MenuModel that holds nothing. Every add method returns null, size is
 * 0 and no item is found. Shortcut and action calls report false. Tests therefore see only what
 * the code under test does with the menu object itself.
 */
package menu;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * An empty MenuModel for the menu callbacks' tests.
 */
public class PlainMenu extends MenuModel {
    /**
     * Callers get null, so any code that goes on to use the returned item would fail with
     * NullPointerException.
     */
    public MenuItem add(CharSequence t) { return null; }
    public MenuItem add(int r) { return null; }
    public MenuItem add(int g, int i, int o, CharSequence t) { return null; }
    public MenuItem add(int g, int i, int o, int r) { return null; }
    public SubMenu addSubMenu(CharSequence t) { return null; }
    public SubMenu addSubMenu(int r) { return null; }
    public SubMenu addSubMenu(int g, int i, int o, CharSequence t) { return null; }
    public SubMenu addSubMenu(int g, int i, int o, int r) { return null; }
    /**
     * Returns 0 and leaves the out array untouched.
     */
    public int addIntentOptions(int g, int i, int o, ComponentName c, Intent[] s, Intent n, int f, MenuItem[] r) { return 0; }
    public void removeItem(int i) { }
    public void removeGroup(int g) { }
    public void clear() { }
    public void setGroupCheckable(int g, boolean c, boolean e) { }
    public void setGroupVisible(int g, boolean v) { }
    public void setGroupEnabled(int g, boolean e) { }
    public boolean hasVisibleItems() { return false; }
    public MenuItem findItem(int i) { return null; }
    public int size() { return 0; }
    public MenuItem getItem(int i) { return null; }
    public void close() { }
    public boolean performShortcut(int k, KeyEvent e, int f) { return false; }
    public boolean isShortcutKey(int k, KeyEvent e) { return false; }
    public boolean performIdentifierAction(int i, int f) { return false; }
    public void setQwertyMode(boolean q) { }
}
