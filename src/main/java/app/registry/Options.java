/*
 * Plain mutable holder of an app's initialization settings; every field is a string and stays null
 * until something sets it.
 */
package app.registry;

/**
 * The options sent from Dart to initialize an app.
 */
public final class Options {
    public String apiKey;
    public String appId;
    public String messagingSenderId;
    public String projectId;
    public String authDomain;
    public String databaseUrl;
    public String storageBucket;
    public String trackingId;
}
