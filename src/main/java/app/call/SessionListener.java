package app.call;

/**
 * The owner of a peer connection wrapper: the call session it belongs to.
 */
public interface SessionListener {
}
