/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): a stats
 * report, the stats objects by id.
 */
package com.melbevex.webrtc;

import java.util.Map;

/**
 * Keeps a time stamp and a stats map; toString prints only the map's values.
 */
public class RTCStatsReport {
    private final long timestampUs;
    private final Map<String, RTCStats> stats;

    RTCStatsReport(long timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = stats;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", stats: " + stats.values() + " }";
    }
}
