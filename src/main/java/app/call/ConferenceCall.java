/*
 * Passes true as the last constructor argument of CallSession; every other argument goes through
 * unchanged.
 */
package app.call;

import com.melbevex.sdk.internal.CallContext;

import common.MediaHolder;

/**
 * A conference call session: media always renegotiates on reconnect.
 */
public final class ConferenceCall extends CallSession {
    public ConferenceCall(CallContext context, String callId, MediaHolder media) {
        super(context, callId, media, true);
    }
}
