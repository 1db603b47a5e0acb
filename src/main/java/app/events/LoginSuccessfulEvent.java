/*
 * Immutable event handing over the display name and the TokenInfo from login;
 * RefreshTokenSuccessEvent carries the same TokenInfo type.
 */
package app.events;

import app.auth.TokenInfo;

/**
 * Login succeeded with the user's display name and the issued tokens.
 */
public final class LoginSuccessfulEvent extends ClientEvent {
    public final String displayName;
    public final TokenInfo tokens;

    public LoginSuccessfulEvent(String displayName, TokenInfo tokens) {
        this.displayName = displayName;
        this.tokens = tokens;
    }
}
