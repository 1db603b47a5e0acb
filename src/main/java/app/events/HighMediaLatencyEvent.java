/*
 * Immutable quality-issue event with a level and the measured latency as a double, stored without
 * range checks.
 */
package app.events;

import app.api.CallStats;

/**
 * Quality issue: high round-trip latency.
 */
public final class HighMediaLatencyEvent extends ClientEvent {
    public final CallStats level;
    public final double latency;

    public HighMediaLatencyEvent(CallStats level, double latency) {
        this.level = level;
        this.latency = latency;
    }
}
