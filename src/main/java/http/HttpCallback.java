package http;

import okhttp3.Callback;

/**
 * Gets the response of an HttpCall, or the failure that stopped it.
 */
public interface HttpCallback extends Callback {
}
