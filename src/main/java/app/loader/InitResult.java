/*
 * Immutable holder for one path string, built by Loader from the application context's data
 * directory.
 */
package app.loader;

/**
 * What engine loader initialization found: the app's data directory.
 */
public final class InitResult {
    public final String dataDirPath;

    public InitResult(String dataDirPath) {
        this.dataDirPath = dataDirPath;
    }
}
