package menu;

import android.view.Menu;

/**
 * A menu as the menu callbacks receive it.
 */
public abstract class MenuModel implements Menu {
}
