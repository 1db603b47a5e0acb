/*
 * Immutable event carrying only the call whose ringing stopped, with no headers attached.
 */
package app.events;

import app.api.ICall;

/**
 * The far end stopped ringing.
 */
public final class StopRingingClientEvent extends ClientEvent {
    public final ICall call;

    public StopRingingClientEvent(ICall call) {
        this.call = call;
    }
}
