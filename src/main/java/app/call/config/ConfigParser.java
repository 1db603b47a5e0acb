package app.call.config;

import app.messenger.PeerContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns raw JSON into a typed {@link CallConfig}.
 */
public interface ConfigParser {
    /**
     * Declared to throw JSONException, so every caller must handle it.
     */
    CallConfig parse(PeerContext contexts, JSONObject json) throws JSONException;
}
