/*
 * hashMapOf returns a raw, mutable HashMap, so callers may add more entries. A null key or value
 * is stored as given.
 */
package app.util;

import java.util.HashMap;

/**
 * Map helpers for the plugin's event and reply maps.
 */
public final class Maps {
    private Maps() {
    }

    /**
     * A new HashMap holding one entry.
     */
    public static HashMap hashMapOf(Object key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }
}
