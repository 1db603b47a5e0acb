/*
 * Performs the same compare-and-set operations as the atomic accessor, but holds the queue
 * object's monitor so each compare and assign happens as one step. Plain field writes serve
 * setNext and setThread.
 */
package app.async;

import app.bridge2.NodeAccessor;

public final class LockedNodeAccessor extends NodeAccessor {
    @Override
    public final boolean casItem(Queue waiter, Object expect, Object update) {
        // The compare and the assignment share one monitor on the queue, so other CAS calls on the
        // same queue cannot interleave; comparison is by reference.
        synchronized (waiter) {
            if (waiter.item != expect) {
                return false;
            }
            waiter.item = update;
            return true;
        }
    }

    @Override
    public final boolean casNext(Queue waiter, Node expect, Node update) {
        synchronized (waiter) {
            if (waiter.next != expect) {
                return false;
            }
            waiter.next = update;
            return true;
        }
    }

    @Override
    public final boolean casWaiters(Queue waiter, Waiter expect) {
        synchronized (waiter) {
            if (waiter.waiters != expect) {
                return false;
            }
            // On success the waiter list is replaced with Waiter.NONE, not with a caller-supplied
            // value.
            waiter.waiters = Waiter.NONE;
            return true;
        }
    }

    @Override
    public final void setNext(Node node, Node next) {
        // setNext and setThread write the field directly without taking any lock.
        node.next = next;
    }

    @Override
    public final void setThread(Node node, Thread thread) {
        node.thread = thread;
    }

    /**
     * kind is passed unchanged to NodeAccessor.
     */
    public LockedNodeAccessor(int kind) {
        super(kind);
    }
}
