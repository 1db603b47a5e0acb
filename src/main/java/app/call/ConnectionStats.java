/*
 * Groups the stores that a call's quality monitoring shares: issue levels per status and per
 * remote track, kept reports, and the previous audio stats, video stats and reports. Only
 * issueLevels is a concurrent map; the other collections are plain.
 */
package app.call;

import app.bridge.PlaybackController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * A call's quality-issue state: the level of each raised issue, the stats reports kept for them
 * and the controller that posts issue events. Runs on the call's executor.
 */
public final class ConnectionStats {
    public final CallSession call;
    public final ExecutorService executor;
    public final PlaybackController controller;
    /** CallStatus to its CallStats level. */
    public final ConcurrentHashMap issueLevels = new ConcurrentHashMap();
    /** Remote track id to its CallStats level. */
    public final HashMap streamIssueLevels = new HashMap();
    public final ArrayList reports = new ArrayList();
    public final HashMap previousAudioStats = new HashMap();
    public final HashMap previousVideoStats = new HashMap();
    public final ArrayList previousReports = new ArrayList();
    public Object codecs;

    public ConnectionStats(CallSession call) {
        this.call = call;
        this.executor = call.executor;
        // The controller is bound to the same call when this object is built and is never
        // replaced.
        this.controller = new PlaybackController(call, 0, null);
    }

    public final String logPrefix() {
        return "QualityIssues[" + this.call.callId + "]: ";
    }
}
