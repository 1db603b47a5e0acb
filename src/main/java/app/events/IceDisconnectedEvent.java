/*
 * Immutable quality-issue event with only a level and no call reference attached.
 */
package app.events;

import app.api.CallStats;

/**
 * Quality issue: ICE disconnected (or, with NONE, cleared).
 */
public final class IceDisconnectedEvent extends ClientEvent {
    public final CallStats level;

    public IceDisconnectedEvent(CallStats level) {
        this.level = level;
    }
}
