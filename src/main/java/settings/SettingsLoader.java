/*
 * Groups the collaborators and shared state of a settings fetch in one object. The two atomic
 * references let threads publish the current settings and the pending result sink to one another
 * without locking.
 */
package settings;

import android.content.Context;
import android.util.Log;

import app.call.config.ClientInfo;
import app.result.ResultSink;
import media.CallActionTimeout;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

/**
 * What a settings fetch works with: the settings client (a PlaybackController with the service's
 * endpoint), the request, the parser, the cache (a compat.ActionNotifyTask holding the cache
 * File), the context whose preferences keep the instance id, the current settings and the sink
 * that the fetched settings complete.
 */
public final class SettingsLoader {
    public final Context context;
    public final Object client;
    public final ClientInfo request;
    public final CallActionTimeout parser;
    public final Object cache;
    /**
     * Empty until settings are stored; the AtomicReference lets one thread set the value while
     * another reads the latest one.
     */
    public final AtomicReference<Object> settingsRef = new AtomicReference<>();
    /**
     * Starts with a ResultSink already in place, so a sink exists before any fetch completes;
     * replacing it later is a single atomic swap.
     */
    public final AtomicReference<ResultSink> taskRef = new AtomicReference<>(new ResultSink());

    public SettingsLoader(Context context, Object client, ClientInfo request,
                          CallActionTimeout parser, Object cache) {
        this.context = context;
        this.client = client;
        this.request = request;
        this.parser = parser;
        this.cache = cache;
    }

    /** Logs message followed by the JSON at debug level. */
    public static void logJson(JSONObject json, String message) {
        // Level 3 is Log.DEBUG, so the JSON is turned into a string only when debug logging is
        // enabled for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", message + json.toString());
        }
    }
}
