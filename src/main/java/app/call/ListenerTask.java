/*
 * Runs one listener operation on a call, chosen by a kind code. Kind 0 adds the listener to the
 * event queue's target list and dispatches DispatchTask 9 on the queue's executor. Kind 1 removes
 * it through the call. Any other kind installs it as the playback controller's call handler.
 */
package app.call;

import app.bridge.PlaybackController;
import app.bridge2.CallHandler;
import app.dispatch2.DispatchTask;
import app.queue.EventQueueHolder;

public final class ListenerTask implements Runnable {

    public final int kind;
    public final CallSession call;
    public final CallHandler listener;

    public ListenerTask(CallSession call, CallHandler listener, int kind) {
        this.kind = kind;
        this.call = call;
        this.listener = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EventQueueHolder eventQueue = call.eventQueue;
                // A null listener is not added to the list.
                if (listener != null) {
                    ((java.util.List) eventQueue.target).add(listener);
                    eventQueue.executor.execute(new DispatchTask(9, eventQueue));
                }
                break;
            case 1:
                call.removeCallListener(listener);
                break;
            default:
                PlaybackController playbackController = call.connectionStats.controller;
                // Without a playback controller, the listener is not installed anywhere.
                if (playbackController != null) {
                    playbackController.callHandler = listener;
                }
                break;
        }
    }
}
