/*
 * Creates an OkHttp Call from an HttpCall's request on the wrapped client; creating the call sends
 * nothing until it is enqueued.
 */
package httpinternal;

import http.HttpCall;
import http.HttpClient;
import okhttp3.Call;

/**
 * Carries one HttpCall's request over the client's connections (OkHttp's call).
 */
public final class HttpRequestTask {
    public final Call call;

    public HttpRequestTask(HttpClient client, HttpCall call) {
        this.call = client.client.newCall(call.request.request);
    }
}
