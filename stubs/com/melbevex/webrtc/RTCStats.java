/*
 * Stand-in for the maker's WebRTC library (a renderer and device layer, not rebuilt here): one
 * stats object of a report: its id, type, time stamp and named members.
 */
package com.melbevex.webrtc;

import java.util.Map;

/**
 * Holds a stats entry's time stamp, type, id and members map, all of which toString prints.
 */
public class RTCStats {
    private final long timestampUs;
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    RTCStats(long timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = members;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", type: " + type + ", id: " + id + ", " + members + " }";
    }
}
