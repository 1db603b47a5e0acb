/*
 * Immutable bundle of seven Firebase option strings, assigned in constructor order. Callers must
 * pass them in exactly that order, because all of them are Strings and a swapped pair still
 * compiles.
 */
package app.firebase;

/**
 * The options a Firebase app is created with.
 */
public final class Config {
    public final String appId;
    public final String apiKey;
    public final String databaseUrl;
    public final String trackingId;
    public final String messagingSenderId;
    public final String storageBucket;
    public final String projectId;

    /**
     * No null or empty checks are made here.
     */
    public Config(String appId, String apiKey, String databaseUrl, String trackingId,
                  String messagingSenderId, String storageBucket, String projectId) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.trackingId = trackingId;
        this.messagingSenderId = messagingSenderId;
        this.storageBucket = storageBucket;
        this.projectId = projectId;
    }
}
