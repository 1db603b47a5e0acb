/*
 * A Runnable that completes a pending method call with a null success value; run ignores kind, so
 * every kind answers the same way.
 */
package app.bridge2;

import app.channel.MethodResult;

/**
 * Answers a method call with success and no value (kind 11 connect, 13 disconnect, ...).
 */
public final class ReplyTask implements Runnable {
    public final MethodResult result;
    public final int kind;

    public ReplyTask(MethodResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        result.success(null);
    }
}
