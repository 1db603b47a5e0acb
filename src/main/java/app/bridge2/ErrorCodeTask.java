/*
 * A Runnable that fails a pending method result, with the numeric status sent as the error-code
 * string and the failed method named in the message; kind 0 selects the refresh-token text and
 * every other kind the login text.
 */
package app.bridge2;

import app.channel.MethodResult;

/**
 * Answers a failed login (kind 1) or token refresh (kind 0) with the status code as the error
 * code.
 */
public final class ErrorCodeTask implements Runnable {
    public final MethodResult result;
    public final int code;
    public final int kind;

    public ErrorCodeTask(MethodResult result, int code, int kind) {
        this.result = result;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String method = kind == 0 ? "Client.refreshToken" : "Client.login";
        result.error(String.valueOf(code), method + ": failed with code " + code, null);
    }
}
