/*
 * Builds and runs a blocking HTTP GET. The base URL is parsed, each query parameter is appended,
 * the headers map is applied, and the call runs on one shared OkHttp client with 10-second connect
 * and read timeouts.
 */
package http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An HTTP GET of a URL with query parameters and the headers put into {@link #headers}.
 */
public final class GetRequest {
    /**
     * One client shared by every request, so OkHttp can reuse its connection pool instead of
     * opening connections per request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public final String url;
    public final Map<String, String> queryParams;
    /**
     * Callers fill this before execute; request.header replaces any earlier value for the same
     * name, so each name is sent once.
     */
    public final Map<String, String> headers = new HashMap<>();

    public GetRequest(String url, Map<String, String> queryParams) {
        this.url = url;
        this.queryParams = queryParams;
    }

    /** Sends the request; the caller reads and closes the response. */
    public Response execute() throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a malformed url; addQueryParameter
        // encodes names and values itself, so callers pass them unencoded.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : queryParams.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(builder.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // Blocks the calling thread until the response headers arrive or a timeout fires; network
        // failures and timeouts surface as IOException.
        return CLIENT.newCall(request.build()).execute();
    }
}
