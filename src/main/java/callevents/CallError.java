/*
 * Keeps its own copy of the message next to the one given to Exception. toString shows the code
 * and the text, for example "CallError: 4, failed".
 */
package callevents;

/**
 * A failed call operation: the finish code and its text.
 */
public final class CallError extends Exception {
    public final int code;
    public final String message;

    public CallError(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public final String toString() {
        return "CallError: " + this.code + ", " + this.message;
    }
}
