/*
 * Turns a settings JSON object into a CallConfig: an expiry time, session limits, feature switches
 * and on-demand upload pacing values, each read from a fixed key. A missing key or a value of the
 * wrong type throws JSONException, so a partial settings document yields no config at all.
 */
package media;

import app.call.config.CallConfig;
import app.call.config.ConfigParser;
import app.call.config.MediaOptions;
import app.call.model.CallInfo;
import app.messenger.PeerContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a settings JSON into a {@link CallConfig}. The settings expire at "expires_at" when the
 * JSON has it (a cached copy), else "cache_duration" seconds after the clock's now.
 */
public final class CallActionTimeout implements ConfigParser {
    public final PeerContext clock;

    public CallActionTimeout(PeerContext clock) {
        this.clock = clock;
    }

    /**
     * Uses the clock given at construction; the two-argument form takes the clock as a parameter
     * instead.
     */
    public CallConfig parse(JSONObject json) throws JSONException {
        return parse(clock, json);
    }

    @Override
    public CallConfig parse(PeerContext clock, JSONObject json) throws JSONException {
        // Example: with no expires_at, now at 1,000,000 ms and cache_duration 3600, expiry is
        // 1,000,000 + 3,600,000 = 4,600,000 ms. A cached JSON keeps its stored expires_at, so
        // reading it again does not push the expiry later.
        long expiresAtMillis = json.has("expires_at")
                ? json.getLong("expires_at")
                : clock.currentTimeMillis() + json.getLong("cache_duration") * 1000L;
        JSONObject session = json.getJSONObject("session");
        JSONObject features = json.getJSONObject("features");
        return new CallConfig(expiresAtMillis,
                new CallInfo(session.getInt("max_custom_exception_events"),
                        session.getInt("max_complete_sessions_count")),
                new MediaOptions(features.getBoolean("collect_reports"),
                        features.getBoolean("collect_anrs"),
                        features.getBoolean("collect_build_ids")),
                json.getDouble("on_demand_upload_rate_per_minute"),
                json.getDouble("on_demand_backoff_base"),
                json.getInt("on_demand_backoff_step_duration_seconds"));
    }
}
