package app.task;

/**
 * The item an event forwarded to a Listener is about.
 */
public interface Request {
}
