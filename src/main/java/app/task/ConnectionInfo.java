/*
 * Immutable holder of an int id that is set once in the constructor.
 */
package app.task;

/**
 * The source of forwarded events; id tells the listener which one sent them.
 */
public final class ConnectionInfo {
    public final int id;

    public ConnectionInfo(int id) {
        this.id = id;
    }
}
