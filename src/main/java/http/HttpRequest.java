/*
 * Wraps one OkHttp Request, which HttpRequestTask reads when it creates its call.
 */
package http;

import okhttp3.Request;

/**
 * A request a transport opens, built by UrlBuilder.
 */
public final class HttpRequest {
    public final Request request;

    public HttpRequest(Request request) {
        this.request = request;
    }
}
