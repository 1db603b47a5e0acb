/*
 * Immutable holder of three collection switches, set once in the constructor and read through its
 * public final fields.
 */
package app.call.config;

/**
 * Feature flags from the settings: what the client collects.
 */
public final class MediaOptions {
    public final boolean collectReports;
    public final boolean collectAnrs;
    public final boolean collectBuildIds;

    public MediaOptions(boolean collectReports, boolean collectAnrs, boolean collectBuildIds) {
        this.collectReports = collectReports;
        this.collectAnrs = collectAnrs;
        this.collectBuildIds = collectBuildIds;
    }
}
