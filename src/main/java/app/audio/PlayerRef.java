/*
 * Forwards a message to the debug log with an "AudioPlayers: " prefix and holds no state.
 */
package app.audio;

import com.melbevex.sdk.internal.Logger;

/**
 * The audio players' owner as its sound pools see it: where their log lines go.
 */
public final class PlayerRef {
    public void log(String message) {
        Logger.debug("AudioPlayers: " + message);
    }
}
