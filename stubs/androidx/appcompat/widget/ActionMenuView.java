/*
 * Stand-in for AppCompat's ActionMenuView (obfuscated members): v is its menu callback, A its
 * item-click listener.
 */
package androidx.appcompat.widget;

import menu.MenuCallback;

public class ActionMenuView {
    public MenuCallback v;
    public Object A;
}
