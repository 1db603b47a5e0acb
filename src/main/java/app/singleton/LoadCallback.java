/*
 * onLoaded receives the loaded font, and onFailure receives the error that stopped loading.
 */
package app.singleton;

/**
 * Told how loading the emoji font ended.
 */
public interface LoadCallback {
    void onLoaded(Object font);

    void onFailure(Throwable throwable);
}
