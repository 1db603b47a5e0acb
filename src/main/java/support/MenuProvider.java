/*
 * Callback contract a toolbar uses to rebuild its menu and to handle item selection.
 */
package support;

/**
 * Adds items to a toolbar's menu and handles their selection.
 */
public interface MenuProvider {
    void refreshMenu();

    boolean handleItemSelected();
}
