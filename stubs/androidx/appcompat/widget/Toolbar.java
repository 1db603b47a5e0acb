/*
 * Stand-in for AppCompat's Toolbar (obfuscated members): a.t is its menu presenter (null when it
 * has none), G.providers its menu providers.
 */
package androidx.appcompat.widget;

import java.util.concurrent.CopyOnWriteArrayList;

public class Toolbar {
    public final MenuView a = new MenuView();
    public final MenuHost G = new MenuHost();

    /** The toolbar's menu view: t is its presenter. */
    public static class MenuView {
        public Presenter t;
    }

    /** Shows the toolbar's overflow menu. */
    public static class Presenter {
        public boolean showing;

        public boolean isMenuShowing() {
            return showing;
        }
    }

    /** Holds the toolbar's menu providers. */
    public static class MenuHost {
        public final CopyOnWriteArrayList<Object> providers = new CopyOnWriteArrayList<>();
    }
}
