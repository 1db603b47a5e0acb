/*
 * Runnable that carries a stats report, three lists and an EventDispatcher to a TaskQueue. When it
 * runs, it calls the queue's reportStats with them, so the report is processed on whichever
 * executor runs the task.
 */
package app.call;

import com.melbevex.webrtc.RTCStatsReport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.queue.TaskQueue;

public final class StatsReportTask implements Runnable {
    public final RTCStatsReport report;
    public final List list1;
    public final List list2;
    public final List list3;
    public final EventDispatcher connection;
    public final TaskQueue callback;

    public StatsReportTask(TaskQueue taskQueue, RTCStatsReport rTCStatsReport, List list, List list2, CopyOnWriteArrayList copyOnWriteArrayList, EventDispatcher eventDispatcher) {
        this.callback = taskQueue;
        this.report = rTCStatsReport;
        this.list1 = list;
        this.list2 = list2;
        // Stored as a plain List, but the constructor only accepts a CopyOnWriteArrayList, so the
        // cast in run always holds.
        this.list3 = copyOnWriteArrayList;
        this.connection = eventDispatcher;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EventDispatcher eventDispatcher = this.connection;
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.list3;
        TaskQueue taskQueue = this.callback;
        RTCStatsReport rTCStatsReport = this.report;
        List list = this.list1;
        List list2 = this.list2;
        taskQueue.reportStats(rTCStatsReport, list, list2, copyOnWriteArrayList, eventDispatcher);
    }
}
