package app.task;

/**
 * The data an event forwarded to a Listener carries.
 */
public interface ResponseListener {
}
