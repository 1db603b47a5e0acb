/*
 * Keeps one URL and wraps an OkHttp request for it. append replaces the stored URL, so only the
 * last call counts, and the constructor's argument is never used.
 */
package app.dispatch;

import http.HttpRequest;

import okhttp3.Request;

/**
 * Builds an HttpRequest for a ws:// or wss:// URL.
 */
public final class UrlBuilder {
    private String url;

    /**
     * Callers pass 11; it selects nothing.
     */
    public UrlBuilder(int flags) {
    }

    public final UrlBuilder append(String url) {
        this.url = url;
        return this;
    }

    public final HttpRequest build() {
        return new HttpRequest(new Request.Builder().url(url).build());
    }
}
