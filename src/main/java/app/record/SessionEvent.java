/*
 * Immutable record that pairs a format-change event's batch token with the new format and a
 * callback, all set once in the constructor.
 */
package app.record;

import app.callback.SessionCallback;
import app.session.SessionResponse;

/**
 * An audio input format change event (flag 1009) with its batch token.
 */
public final class SessionEvent {
    public final long token;
    public final SessionResponse format;
    public final SessionCallback evaluation;

    public SessionEvent(long token, SessionResponse format, SessionCallback evaluation) {
        this.token = token;
        this.format = format;
        this.evaluation = evaluation;
    }
}
