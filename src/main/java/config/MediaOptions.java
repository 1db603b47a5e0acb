/*
 * Plain mutable holder; until set, transport is 0 and audioOnly is false.
 */
package config;

/**
 * Media settings copied into the call context on login.
 */
public final class MediaOptions {
    /**
     * How call media is transported; 2 makes the call context report connected calls to its
     * connection observer.
     */
    public int transport;
    public boolean audioOnly;
}
