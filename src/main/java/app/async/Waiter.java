/*
 * NONE is one shared sentinel instance, compared by identity.
 */
package app.async;

/**
 * The waiters of a Queue; NONE marks that no waiter is left.
 */
public class Waiter {
    public static final Waiter NONE = new Waiter();
}
