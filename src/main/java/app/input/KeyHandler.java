/*
 * Tracks held keys by physical key; the map keeps one entry per key, however many downs arrive for
 * it.
 */
package app.input;

import java.util.HashMap;

/**
 * Keeps which keys are down (physical key to logical key) and the time of the last key event;
 * dispatch records one key going down or up.
 */
public final class KeyHandler {
    public final HashMap<Long, Long> pressedKeys = new HashMap<>();
    public long lastEventTime;

    public void dispatch(boolean down, long physicalKey, long logicalKey, long eventTime) {
        // A repeated down overwrites the stored logical key, and an up for a key that is not held
        // is a no-op.
        if (down) {
            pressedKeys.put(physicalKey, logicalKey);
        } else {
            pressedKeys.remove(physicalKey);
        }
        // Updated for both downs and ups, including an up that matches no held key.
        lastEventTime = eventTime;
    }
}
