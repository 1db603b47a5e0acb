/*
 * A Runnable, so the failure can be posted to another thread; run reads the error only when it
 * executes, and an error without an action sends null details instead of calling name() on null.
 */
package app.bridge2;

import app.channel.MethodResult;
import app.messenger.MessengerError;

/**
 * Answers a messenger method call with its error: the code as a string, the description, and the
 * action as details. The kind names the method (ResultDispatcher.reportError); every kind answers
 * alike.
 */
public final class ErrorNotifier implements Runnable {
    public final MethodResult result;
    public final MessengerError error;
    public final int kind;

    public ErrorNotifier(MethodResult result, MessengerError error, int kind) {
        this.result = result;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        result.error(String.valueOf(error.code), error.message, error.action == null ? null : error.action.name());
    }
}
