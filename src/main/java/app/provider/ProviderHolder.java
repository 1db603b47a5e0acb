/*
 * Wraps a delegate object passed in at construction.
 */
package app.provider;

/**
 * Forwards a renderer's events to delegate (a SessionWrapper or SessionHolder).
 */
public final class ProviderHolder {
    public final Object delegate;

    public ProviderHolder(Object delegate) {
        this.delegate = delegate;
    }
}
