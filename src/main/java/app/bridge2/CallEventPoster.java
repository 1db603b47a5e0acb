/*
 * Adapts call-completion callbacks into tasks posted through holder.handler, so the MethodResult
 * is answered from the posted task rather than inside the callback itself.
 */
package app.bridge2;

import callevents.CallError;
import callevents.CallEventListener;
import app.channel.MethodResult;

public final class CallEventPoster implements CallEventListener {
    /**
     * Kind 0 maps completion to ErrorResultTask 29, which falls to that task's default and sends
     * success(null); any other kind uses ReplyTask 1 instead.
     */
    public final int kind;
    public final CallHandler holder;
    public final MethodResult result;
    
    
    public CallEventPoster(CallHandler holder, MethodResult result, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.result = result;
    }
    
    
    @Override
    public final void onComplete() {
        switch (kind) {
            case 0 ->
                holder.handler.post(new ErrorResultTask(result, 29));
            default ->
                holder.handler.post(new ReplyTask(result, 1));
        }
    }
    
    
    @Override
    public final void onError(CallError error) {
        // Both branches produce the same reply, because CallErrorTask kinds 2 and 4 share one
        // branch there.
        switch (kind) {
            case 0 ->
                holder.handler.post(new CallErrorTask(result, error, 2));
            default ->
                holder.handler.post(new CallErrorTask(result, error, 4));
        }
    }
}
