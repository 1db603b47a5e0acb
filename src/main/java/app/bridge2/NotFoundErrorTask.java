/*
 * Reports that no call matched an identifier, building the message from a caller-supplied prefix
 * and the missing id.
 */
package app.bridge2;

import app.channel.MethodResult;

public final class NotFoundErrorTask implements Runnable {
    public final int kind;
    public final MethodResult result;
    public final String prefix;
    public final String id;
    
    
    public NotFoundErrorTask(MethodResult result, String prefix, String id, int kind) {
        this.kind = kind;
        this.result = result;
        this.prefix = prefix;
        this.id = id;
    }
    
    
    @Override
    public final void run() {
        switch (kind) {
            // With prefix "X" and id "42", kind 0 sends "X: Failed to find call for streamId: 42";
            // any other kind says callId instead.
            case 0 -> result.error("ERROR_INVALID_ARGUMENTS",
                            prefix + ": Failed to find call for streamId: " + id, null);
            default -> result.error("ERROR_INVALID_ARGUMENTS",
                            prefix + ": Failed to find call for callId: " + id, null);
        }
    }
}
