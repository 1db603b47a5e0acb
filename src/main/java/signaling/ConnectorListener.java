/*
 * Callback for connectors and reconnectors: onConnect receives the transport that opened, onFailed
 * a reason when none could.
 */
package signaling;

import transport.ConnectionSession;

/**
 * Told by a connector or reconnector which transport opened, or that none could.
 */
public interface ConnectorListener {
    void onConnect(ConnectionSession transport);

    void onFailed(String reason);
}
