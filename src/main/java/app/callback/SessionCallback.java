package app.callback;

/**
 * How a decoder treats a new input format, handed on with the format events.
 */
public interface SessionCallback {
}
