/*
 * Client event that carries the call whose far-end audio has begun.
 */
package app.events;

import app.api.ICall;

/**
 * Early media: the far end's audio has started.
 */
public final class CallAudioStartedEvent extends ClientEvent {
    public final ICall call;

    public CallAudioStartedEvent(ICall call) {
        this.call = call;
    }
}
