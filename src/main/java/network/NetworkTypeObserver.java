/*
 * Keeps the latest network type code in a volatile field, so a write from a callback thread is
 * visible to readers on other threads without locking.
 */
package network;

/**
 * The current network type as the connectivity receiver (ConfigurableReceiver mode 1) reports
 * it: 0 unknown, 1 offline, 2 wifi, 3 2G, 4 3G, 5 4G, 6 other cellular, 7 ethernet, 8 other,
 * 9 5G SA, 10 5G NSA.
 */
public final class NetworkTypeObserver {
    public volatile int networkType;

    public static void updateNetworkType(NetworkTypeObserver observer, int networkType) {
        observer.networkType = networkType;
    }
}
