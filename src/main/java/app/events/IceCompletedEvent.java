/*
 * Immutable event carrying only the call whose ICE check finished.
 */
package app.events;

import app.api.ICall;

/**
 * ICE completed.
 */
public final class IceCompletedEvent extends ClientEvent {
    public final ICall call;

    public IceCompletedEvent(ICall call) {
        this.call = call;
    }
}
