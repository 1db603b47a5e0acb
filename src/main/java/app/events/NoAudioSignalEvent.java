/*
 * Immutable quality-issue event holding only a level; unlike NoAudioReceiveEvent, it names no
 * track or endpoint.
 */
package app.events;

import app.api.CallStats;

/**
 * Quality issue: the microphone gives no signal.
 */
public final class NoAudioSignalEvent extends ClientEvent {
    public final CallStats level;

    public NoAudioSignalEvent(CallStats level) {
        this.level = level;
    }
}
