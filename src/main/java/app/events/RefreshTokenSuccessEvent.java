/*
 * Immutable event with only the new TokenInfo; unlike LoginSuccessfulEvent, it carries no display
 * name.
 */
package app.events;

import app.auth.TokenInfo;

/**
 * A token refresh succeeded with new tokens.
 */
public final class RefreshTokenSuccessEvent extends ClientEvent {
    public final TokenInfo tokens;

    public RefreshTokenSuccessEvent(TokenInfo tokens) {
        this.tokens = tokens;
    }
}
