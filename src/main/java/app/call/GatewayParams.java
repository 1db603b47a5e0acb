/*
 * Carries the client's session to a gateway connection; the session is fixed when the params are
 * made.
 */
package app.call;

import com.melbevex.sdk.internal.Session;

/**
 * What a gateway connection needs of the client that opened it: the session, whose calls decide
 * whether a dropped transport is reconnected.
 */
public final class GatewayParams {
    public final Session session;

    public GatewayParams(Session session) {
        this.session = session;
    }
}
