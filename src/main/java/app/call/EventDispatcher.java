/*
 * Forwards peer events to the owning PeerConnectionWrapper's executor. Each postEvent wraps the
 * wrapper and the event in an SdkTask of kind 14 and queues it there, so the event is handled by
 * that executor.
 */
package app.call;

import io.appmetrica.analytics.impl.SdkTask;
import app.api.PeerEvent;

public final class EventDispatcher {
    public final PeerConnectionWrapper owner;

    public EventDispatcher(PeerConnectionWrapper peerConnectionWrapper) {
        this.owner = peerConnectionWrapper;
    }

    public void postEvent(PeerEvent peerEvent) {
        PeerConnectionWrapper peerConnectionWrapper = this.owner;
        SdkTask task = new SdkTask(peerConnectionWrapper, 14, peerEvent);
        peerConnectionWrapper.executor.execute(task);
    }
}
