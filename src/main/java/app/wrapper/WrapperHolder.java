/*
 * Immutable; the wrapper is kept as an Object, so whoever reads it casts it to the type it
 * expects.
 */
package app.wrapper;

/**
 * Carries a peer connection wrapper to a task that runs later on its executor.
 */
public final class WrapperHolder {
    public final Object wrapper;

    public WrapperHolder(Object wrapper) {
        this.wrapper = wrapper;
    }
}
