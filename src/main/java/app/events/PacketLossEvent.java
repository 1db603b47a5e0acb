/*
 * Immutable quality-issue event with a level and the loss figure as a double, stored without range
 * checks.
 */
package app.events;

import app.api.CallStats;

/**
 * Quality issue: packet loss.
 */
public final class PacketLossEvent extends ClientEvent {
    public final CallStats level;
    public final double packetLoss;

    public PacketLossEvent(CallStats level, double packetLoss) {
        this.level = level;
        this.packetLoss = packetLoss;
    }
}
