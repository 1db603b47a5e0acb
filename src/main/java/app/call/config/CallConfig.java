/*
 * Holds the parsed form of a call request. All fields are final and set once in the constructor.
 */
package app.call.config;

import app.call.model.CallInfo;

/**
 * Parsed call request, as produced by a {@link ConfigParser}.
 */
public final class CallConfig {
    /**
     * Timeout in milliseconds.
     */
    public final long timeoutMillis;
    public final CallInfo info;
    public final MediaOptions options;
    /**
     * ratioX and ratioY are stored as given; the constructor does not check their range or relate
     * them to each other.
     */
    public final double ratioX;
    public final double ratioY;
    public final int maxCount;

    public CallConfig(long timeoutMillis, CallInfo info, MediaOptions options,
                      double ratioX, double ratioY, int maxCount) {
        this.timeoutMillis = timeoutMillis;
        this.info = info;
        this.options = options;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.maxCount = maxCount;
    }
}
