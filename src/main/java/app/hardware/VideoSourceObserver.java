/*
 * Two no-argument callbacks, one for each transition, neither of which returns a value.
 */
package app.hardware;

/**
 * Hears a custom video source start and stop.
 */
public interface VideoSourceObserver {
    void onStarted();

    void onStopped();
}
