/*
 * Reports a failed call to a MethodResult as an error reply. The reply's code and message come
 * from the CallError's code through PluginCodes. CallEventPoster posts this task through a handler
 * from its onError callback, using kind 2 or 4.
 */
package app.bridge2;

import callevents.CallError;
import app.channel.MethodResult;

public final class CallErrorTask implements Runnable {
    /**
     * Selector read only in run(): values 0 to 4 share one reply shape, and any other value takes
     * the internal-error fallback.
     */
    public final int kind;
    public final MethodResult result;
    public final CallError error;
    
    
    public CallErrorTask(MethodResult result, CallError error, int kind) {
        this.kind = kind;
        this.result = result;
        this.error = error;
    }
    
    
    @Override
    public final void run() {
        // Every case from 0 to 4 makes the same call, so the only real split in behaviour is
        // between that range and everything else.
        switch (kind) {
            case 0:
                result.error(android.support.v4.media.session.PluginCodes.errorCode(error.code),
                        android.support.v4.media.session.PluginCodes.errorMessage(error.code),
                        null);
                break;
            case 1:
                result.error(android.support.v4.media.session.PluginCodes.errorCode(error.code),
                        android.support.v4.media.session.PluginCodes.errorMessage(error.code),
                        null);
                break;
            case 2:
                result.error(android.support.v4.media.session.PluginCodes.errorCode(error.code),
                        android.support.v4.media.session.PluginCodes.errorMessage(error.code),
                        null);
                break;
            case 3:
                result.error(android.support.v4.media.session.PluginCodes.errorCode(error.code),
                        android.support.v4.media.session.PluginCodes.errorMessage(error.code),
                        null);
                break;
            case 4:
                result.error(android.support.v4.media.session.PluginCodes.errorCode(error.code),
                        android.support.v4.media.session.PluginCodes.errorMessage(error.code),
                        null);
                break;
            // For an out-of-range kind, a fixed internal error is sent, with the CallError's own
            // message as the details argument instead of null.
            default:
                result.error("ERROR_INTERNAL",
                        "Client.call: Internal error occurred",
                        error.getMessage());
        }
    }
}
