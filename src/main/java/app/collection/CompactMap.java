package app.collection;

import java.util.HashMap;

/**
 * A map of pending replies by key (DispatchHelper kind 19).
 */
public final class CompactMap extends HashMap<Object, Object> {
}
