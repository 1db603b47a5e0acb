/*
 * Immutable event naming only the call whose ICE connection timed out.
 */
package app.events;

import app.api.ICall;

/**
 * ICE did not connect in time.
 */
public final class IceTimeoutEvent extends ClientEvent {
    public final ICall call;

    public IceTimeoutEvent(ICall call) {
        this.call = call;
    }
}
