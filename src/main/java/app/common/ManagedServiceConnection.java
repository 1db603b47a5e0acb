package app.common;

import android.content.ServiceConnection;

/**
 * A service connection whose binding is managed by its owner, so ConnectionTracker keeps no entry
 * for it.
 */
public interface ManagedServiceConnection extends ServiceConnection {
}
