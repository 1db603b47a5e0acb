/*
 * Base type for a contextual action mode; finish ends the mode.
 */
package app.actionmode;

/**
 * A contextual action mode.
 */
public abstract class SupportActionMode {
    public abstract void finish();
}
