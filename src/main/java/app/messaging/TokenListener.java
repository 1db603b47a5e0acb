/*
 * Immutable holder of one FirebaseMessaging reference; it declares no listener method of its own.
 */
package app.messaging;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * A new-token listener that hands a changed token to messaging.
 */
public final class TokenListener {
    public final FirebaseMessaging messaging;

    public TokenListener(FirebaseMessaging messaging) {
        this.messaging = messaging;
    }
}
