/*
 * Immutable wrapper for one MenuProvider registered with a toolbar.
 */
package support;

/**
 * A toolbar's registered menu provider.
 */
public final class ProviderEntry {
    public final MenuProvider provider;

    public ProviderEntry(MenuProvider provider) {
        this.provider = provider;
    }
}
