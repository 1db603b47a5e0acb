/*
 * Immutable quality-issue event holding a level value and the far end's codec data, which is kept
 * untyped as Object.
 */
package app.events;

import app.api.CallStats;

/**
 * Quality issue: the far end's codecs do not match.
 */
public final class CodecMismatchEvent extends ClientEvent {
    public final CallStats level;
    public final Object codecs;

    public CodecMismatchEvent(CallStats level, Object codecs) {
        this.level = level;
        this.codecs = codecs;
    }
}
