/*
 * Immutable event pairing a call with its stats report, kept as Object, so receivers must cast it.
 */
package app.events;

import app.api.ICall;

/**
 * A stats report for the call.
 */
public final class CallStatsReceivedEvent extends ClientEvent {
    public final ICall call;
    public final Object stats;

    public CallStatsReceivedEvent(ICall call, Object stats) {
        this.call = call;
        this.stats = stats;
    }
}
