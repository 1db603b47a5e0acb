/*
 * Builds log lines by appending to a StringBuilder that the caller passes in, then logs them at
 * info level. The builder is never cleared, so any text already in it appears at the front of the
 * line. The switches map int codes to fixed names.
 */
package app.util;

import app.call.CallSession;
import app.call.PeerConnectionWrapper;

import com.melbevex.sdk.internal.Logger;

/**
 * Log line helpers of the call code: a line is the owner's log prefix followed by the message,
 * built in the given StringBuilder.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void logWithPrefix(CallSession call, StringBuilder sb, String message) {
        // The prefix is whatever logPrefix returns for this call; the wrapper overload below does
        // the same with the wrapper's own prefix.
        sb.append(call.logPrefix());
        sb.append(message);
        Logger.info(sb.toString());
    }

    public static void logWithPrefix(PeerConnectionWrapper wrapper, StringBuilder sb, String message) {
        sb.append(wrapper.logPrefix());
        sb.append(message);
        Logger.info(sb.toString());
    }

    /**
     * Appends both parts to sb and returns its text, e.g. a log prefix.
     */
    public static String build(StringBuilder sb, String first, String second) {
        // Example: an empty sb with first "a" and second "b" returns "ab" and leaves sb holding
        // "ab".
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * Codec type 1 is VP8 and 2 is H264; any other value leaves the choice to the SDP.
     */
    public static String codecName(int codec) {
        switch (codec) {
            case 1:
                return "VP8";
            case 2:
                return "H264";
            default:
                // Any value other than 1 or 2, including 0 and negative numbers, maps to AUTO.
                return "AUTO";
        }
    }

    /**
     * Stream type 1 is the camera and 2 the screen; 0 sends no video.
     */
    public static String streamTypeName(int streamType) {
        switch (streamType) {
            case 1:
                return "CAMERA";
            case 2:
                return "SCREEN_SHARING";
            default:
                return "NONE";
        }
    }

    /**
     * Names a CallSession state (0 created ... 5 ended).
     */
    public static String reasonName(int state) {
        switch (state) {
            case 0:
                return "CREATED";
            case 1:
                return "NOT_STARTED";
            case 2:
                return "STARTING";
            case 3:
                return "CONNECTED";
            case 4:
                return "RECONNECTING";
            case 5:
                return "ENDED";
            default:
                // Unknown states keep their number in the name; for example, 7 gives UNKNOWN(7).
                return "UNKNOWN(" + state + ")";
        }
    }
}
