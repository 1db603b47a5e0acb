/*
 * Stores each stats report, appends it to the caller's list and logs it at debug level. When the
 * dispatcher's owner listener is a CallSession, it also queues a stats-received event on that
 * call's event queue. The single-thread executor is only shut down, by close.
 */
package app.queue;

import com.melbevex.sdk.internal.Logger;
import com.melbevex.webrtc.RTCStatsReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.call.EventDispatcher;

/**
 * Processes a peer connection's stats reports on its own thread.
 */
public final class TaskQueue {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public RTCStatsReport lastReport;

    /** Keeps the newest report and hands it to the call of the peer connection (stats received). */
    public final void reportStats(RTCStatsReport report, List states, List observers, CopyOnWriteArrayList pending, EventDispatcher dispatcher) {
        this.lastReport = report;
        // The caller's states list gains one entry for every report, so its size counts the
        // reports seen.
        states.add(report);
        Logger.debug("PCStatisticsProcessing: report: " + report);
        if (dispatcher.owner.listener instanceof app.call.CallSession) {
            app.call.CallSession call = (app.call.CallSession) dispatcher.owner.listener;
            call.eventQueue.enqueue(new app.events.CallStatsReceivedEvent(call, report));
        }
    }

    public final void close() {
        this.executor.shutdown();
    }
}
