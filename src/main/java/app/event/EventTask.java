/*
 * Immutable event record holding a long token, the new format and the decoder's handling for it,
 * all set once in the constructor.
 */
package app.event;

import app.callback.SessionCallback;
import app.session.SessionResponse;

/**
 * A video input format change event (flag 1017) with its batch token.
 */
public final class EventTask {
    public final long token;
    public final SessionResponse format;
    public final SessionCallback evaluation;

    public EventTask(long token, SessionResponse format, SessionCallback evaluation) {
        this.token = token;
        this.format = format;
        this.evaluation = evaluation;
    }
}
