/*
 * Single callback with no arguments; it reports only that initialization has completed.
 */
package app.startup;

/**
 * Told when the engine loader has finished initializing.
 */
public interface StartupCallback {
    void onInitialized();
}
