/*
 * Holds only id, status and token expiry, none of the persisted entry's tokens.
 */
package z3;

/**
 * Stand-in for Firebase Installations' persisted entry (not served by any registry): a is the
 * installation id (FID), b its registration status (2 not generated, 3 unregistered, 4
 * registered, 5 register error), tokenExpiresAt when its auth token runs out.
 */
public final class a_2 {
    public final String a;
    public final int b;
    public final long tokenExpiresAt;

    public a_2(String a, int b, long tokenExpiresAt) {
        this.a = a;
        this.b = b;
        this.tokenExpiresAt = tokenExpiresAt;
    }
}
