/*
 * Answers a MethodResult with a string, either as a success payload or as the prefix or body of an
 * error message.
 */
package app.bridge2;

import app.channel.MethodResult;

public final class StringResultTask implements Runnable {
    public final int kind;
    public final MethodResult result;
    public final String message;
    
    
    public StringResultTask(MethodResult result, String message, int kind) {
        this.kind = kind;
        this.result = result;
        this.message = message;
    }
    
    
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> result.success(message);
            // Kinds 1 and 3 build the same text, so a message of "Call.sendInfo" becomes
            // "Call.sendInfo: Invalid arguments".
            case 1 -> result.error("ERROR_INVALID_ARGUMENTS",
                            message + ": Invalid arguments", null);
            case 2 -> result.error("ERROR_INVALID_ARGUMENTS",
                            message + ": Invalid streamId", null);
            case 3 -> result.error("ERROR_INVALID_ARGUMENTS",
                            message + ": Invalid arguments", null);
            case 4 -> result.error("ERROR_INVALID_ARGUMENTS",
                            message + ": Invalid callId", null);
            // Only kind 5 uses a connection error code, and it sends the message as given, with no
            // suffix.
            case 5 -> result.error("ERROR_CONNECTION_FAILED", message, null);
            default -> result.success(message);
        }
    }
}
