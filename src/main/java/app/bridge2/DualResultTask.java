/*
 * Sends a map of values as a success to one of two result slots on a CallHandler, with kind
 * choosing which slot.
 */
package app.bridge2;

import java.util.HashMap;
import java.util.Map;

public final class DualResultTask implements Runnable {
    public final int kind;
    public final CallHandler channel;
    public final Map values;
    
    
    public DualResultTask(CallHandler channel, HashMap values, int kind) {
        this.kind = kind;
        this.channel = channel;
        this.values = values;
    }
    
    
    @Override
    public final void run() {
        // Kind 0 targets primaryResult; any other value targets secondaryResult, read at run time
        // rather than when the task was built.
        switch (kind) {
            case 0 -> channel.primaryResult.success(values);
            default -> channel.secondaryResult.success(values);
        }
    }
}
