/*
 * Wraps one OkHttpClient, whose newCall HttpRequestTask uses to create its calls.
 */
package http;

import okhttp3.OkHttpClient;

/**
 * The HTTP client the signaling's HTTP requests run on (OkHttp's client).
 */
public final class HttpClient {
    public final OkHttpClient client;

    public HttpClient(OkHttpClient client) {
        this.client = client;
    }
}
