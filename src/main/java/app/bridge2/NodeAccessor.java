/*
 * Abstract field-access strategy for the async Queue and its Nodes: subclasses supply the
 * compare-and-set operations, each returning whether the swap happened, and the plain next and
 * thread writes. The kind is stored for subclasses and never read in this class.
 */
package app.bridge2;

import app.async.Node;
import app.async.Queue;
import app.async.Waiter;

/**
 * Compare-and-set and ordered writes on the fields of a Queue and its Nodes.
 */
public abstract class NodeAccessor {
    public final int kind;

    public NodeAccessor(int kind) {
        this.kind = kind;
    }

    public abstract boolean casItem(Queue waiter, Object expect, Object update);

    public abstract boolean casNext(Queue waiter, Node expect, Node update);

    /** Sets the waiters to Waiter.NONE if they are still expect. */
    public abstract boolean casWaiters(Queue waiter, Waiter expect);

    public abstract void setNext(Node node, Node next);

    public abstract void setThread(Node node, Thread thread);
}
