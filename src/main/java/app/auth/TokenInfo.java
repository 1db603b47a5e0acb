/*
 * Carries one login or refresh result as immutable values: the access token, the refresh token and
 * each one's lifetime in seconds, unchecked and unconverted.
 */
package app.auth;

/**
 * The OAuth tokens a login or token refresh returned; expiry values are in seconds.
 */
public final class TokenInfo {
    public final String accessToken;
    public final int accessExpire;
    public final int refreshExpire;
    public final String refreshToken;

    public TokenInfo(String accessToken, int accessExpire, int refreshExpire, String refreshToken) {
        this.accessToken = accessToken;
        this.accessExpire = accessExpire;
        this.refreshExpire = refreshExpire;
        this.refreshToken = refreshToken;
    }
}
