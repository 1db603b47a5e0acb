/*
 * Immutable event naming only the call whose media came back; it holds no further detail.
 */
package app.events;

import app.api.ICall;

/**
 * The call's media connection is back.
 */
public final class CallReconnectedEvent extends ClientEvent {
    public final ICall call;

    public CallReconnectedEvent(ICall call) {
        this.call = call;
    }
}
