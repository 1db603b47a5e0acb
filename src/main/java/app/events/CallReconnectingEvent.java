/*
 * Immutable event that carries only the affected call, with no reason or attempt count.
 */
package app.events;

import app.api.ICall;

/**
 * The call's media connection is being re-established.
 */
public final class CallReconnectingEvent extends ClientEvent {
    public final ICall call;

    public CallReconnectingEvent(ICall call) {
        this.call = call;
    }
}
