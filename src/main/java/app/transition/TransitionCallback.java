/*
 * The ended transition's owner is passed in, so one callback can serve several owners.
 */
package app.transition;

/**
 * Told when a view transition of its owner has ended.
 */
public interface TransitionCallback {
    void onTransitionEnd(TransitionOwner owner);
}
