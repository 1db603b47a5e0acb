/*
 * Adds nothing to PeerStateBase, so all state and behaviour come from that base class.
 */
package app.call;

public final class PlaceholderEndpoint extends PeerStateBase {
}
