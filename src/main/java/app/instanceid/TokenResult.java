/*
 * Immutable holder of a fetched token string, with the same shape as StoredToken.
 */
package app.instanceid;

/**
 * A fetched registration token.
 */
public final class TokenResult {
    public final String token;

    public TokenResult(String token) {
        this.token = token;
    }
}
