/*
 * Immutable holder for one token string, set once at construction.
 */
package app.instanceid;

/**
 * The registration token stored from the last fetch.
 */
public final class StoredToken {
    public final String token;

    public StoredToken(String token) {
        this.token = token;
    }
}
