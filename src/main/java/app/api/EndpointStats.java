/*
 * Two raw maps of one endpoint's remote audio and video track stats; they start empty, and the
 * final fields are never reassigned, only filled.
 */
package app.api;

import java.util.HashMap;

/**
 * Per-endpoint part of a stats report: remote audio and video tracks to their stats.
 */
public final class EndpointStats {
    public final HashMap audioTrackStats = new HashMap();
    public final HashMap videoTrackStats = new HashMap();
}
