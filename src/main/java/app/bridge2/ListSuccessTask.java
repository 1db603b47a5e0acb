/*
 * Sends a list to a MethodResult as a success.
 */
package app.bridge2;

import app.channel.MethodResult;
import java.util.ArrayList;
import java.util.List;

public final class ListSuccessTask implements Runnable {
    public final int kind;
    public final MethodResult result;
    public final List items;
    
    public ListSuccessTask(MethodResult result, ArrayList items, int kind) {
        this.kind = kind;
        this.result = result;
        this.items = items;
    }
    
    
    @Override
    public final void run() {
        // Kinds 0, 1 and 2 fall through into default, so every kind yields the same success(items)
        // call.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            default: result.success(items);
        }
    }
}
