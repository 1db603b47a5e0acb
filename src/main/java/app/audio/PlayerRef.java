package app.audio;

import com.melbevex.sdk.internal.r_2;

/**
 * The audio players' owner as its sound pools see it: where their log lines go.
 */
public final class PlayerRef {
    public void log(String message) {
        r_2.a("AudioPlayers: " + message);
    }
}
