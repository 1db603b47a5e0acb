/*
 * Pairs an HttpRequest with the HttpRequestTask that carries it, and execute hands that task's
 * OkHttp call to OkHttp's background dispatch.
 */
package http;

import httpinternal.HttpRequestTask;

/**
 * One request on an HttpClient; its requestTask carries it out.
 */
public final class HttpCall {
    public final HttpRequest request;
    public HttpRequestTask requestTask;

    /** The request task takes the client; no call here upgrades to a web socket. */
    public HttpCall(HttpClient client, HttpRequest request, boolean forWebSocket) {
        this.request = request;
    }

    /** Sends the request in the background; the callback gets the response or the failure. */
    public final void execute(HttpCallback callback) {
        // requestTask must be assigned before this, because the constructor leaves it null; an
        // OkHttp call can be enqueued only once.
        this.requestTask.call.enqueue(callback);
    }
}
