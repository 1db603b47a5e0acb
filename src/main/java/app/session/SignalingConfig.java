package app.session;

/**
 * The period details a QueueTracker resolves its active item with.
 */
public final class SignalingConfig {
}
