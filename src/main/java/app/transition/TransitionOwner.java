/*
 * Each owner creates its own Callbacks holder once. The callback inside stays mutable and is null
 * until something sets it.
 */
package app.transition;

/**
 * A running view transition; callbacks.value is told when it ends (DispatchRunnable type 6).
 */
public final class TransitionOwner {
    public final Callbacks callbacks = new Callbacks();

    /** Holds the callback for the transition's end. */
    public static final class Callbacks {
        public TransitionCallback value;
    }
}
