/*
 * Two raw maps for one stats pass; they start empty, and the fields stay fixed while only their
 * contents change.
 */
package app.api;

import java.util.HashMap;

/**
 * One stats pass of a call: local video tracks and the endpoints' stats.
 */
public final class StatsReport {
    public final HashMap localVideoStats = new HashMap();
    public final HashMap endpointStats = new HashMap();
}
