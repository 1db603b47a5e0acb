/*
 * Maps call ids to the plugin's calls; find reads under the object's lock and gives null for an
 * unknown id.
 */
package app.bridge;

import java.util.HashMap;

/**
 * The plugin's calls by call id. Readers and writers hold this object's monitor.
 */
public final class CallRegistry {
    public final HashMap calls = new HashMap();

    public final synchronized Object find(String callId) {
        return this.calls.get(callId);
    }
}
