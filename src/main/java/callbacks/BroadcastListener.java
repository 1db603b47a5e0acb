/*
 * Called once for each broadcast, with no arguments; the broadcast's contents are not passed on.
 */
package callbacks;

/**
 * Told of each broadcast its receiver (ConfigurableReceiver mode 4) gets.
 */
public interface BroadcastListener {
    void onBroadcast();
}
