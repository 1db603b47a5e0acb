/*
 * Turns a failed call operation's numeric code into the error code string and the message the
 * plugin answers with, and turns a quality-issue level into its wire number. The two switches list
 * the same codes, so a code added to one belongs in the other too.
 */
package android.support.v4.media.session;

import app.api.CallStats;

/**
 * The plugin's names for a failed call operation's CallError code and quality-issue levels.
 */
public final class PluginCodes {
    private PluginCodes() {
    }

    /** The error code string the plugin answers for a CallError code. */
    public static String errorCode(int code) {
        // Code 4, zero, negative codes and any code above 9 fall to the default, so an unknown
        // code still yields a string, never null.
        switch (code) {
            case 1:
                return "ERROR_ALREADY_IN_THIS_STATE";
            case 2:
                return "ERROR_FUNCTIONALITY_IS_DISABLED";
            case 3:
                return "ERROR_INCORRECT_OPERATION";
            case 5:
                return "ERROR_MEDIA_IS_ON_HOLD";
            case 6:
                return "ERROR_MISSING_PERMISSION";
            case 7:
                return "ERROR_REJECTED";
            case 8:
                return "ERROR_RECONNECTING";
            case 9:
                return "ERROR_TIMEOUT";
            default:
                return "ERROR_INTERNAL";
        }
    }

    /** The message the plugin answers for a CallError code. */
    public static String errorMessage(int code) {
        // Keep these cases in step with errorCode: an unlisted code gets "Internal error" here and
        // ERROR_INTERNAL there.
        switch (code) {
            case 1:
                return "Operation is failed due to the call is already in this state";
            case 2:
                return "Video functionality is disabled";
            case 3:
                return "Call is not started or already ended";
            case 5:
                return "Operation is not permitted while media is on hold. Call ICall.hold(false) and repeat operation";
            case 6:
                return "Operation is failed due to CAMERA permission is missing";
            case 7:
                return "Operation is rejected";
            case 8:
                return "Operation is failed due to the call is reconnecting";
            case 9:
                return "Operation is failed due to timeout";
            default:
                return "Internal error";
        }
    }

    /** A quality-issue level as the plugin sends it: 0 none, 1 minor, 2 major, 3 critical. */
    public static int qualityLevel(CallStats level) {
        // The ordinal follows CallStats' declaration order, so MAJOR yields 2, and reordering or
        // inserting constants changes what is sent. A null level throws NullPointerException.
        return level.ordinal();
    }
}
