/*
 * Checks that both NodeAccessor implementations give the same compare-and-set and plain-write
 * results on Queue and Node fields, by running one shared check against each.
 */
package app.async;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.junit.Test;

import app.bridge2.NodeAccessor;

public class NodeAccessorTest {

    @Test
    public void atomicAccessor() {
        // newUpdater finds fields by name and type through reflection and needs them volatile, so
        // renaming, retyping or un-volatiling a Node or Queue field breaks this test when the
        // updater is built.
        check(new AtomicNodeAccessor(
                AtomicReferenceFieldUpdater.newUpdater(Node.class, Thread.class, "thread"),
                AtomicReferenceFieldUpdater.newUpdater(Node.class, Node.class, "next"),
                AtomicReferenceFieldUpdater.newUpdater(Queue.class, Node.class, "next"),
                AtomicReferenceFieldUpdater.newUpdater(Queue.class, Waiter.class, "waiters"),
                AtomicReferenceFieldUpdater.newUpdater(Queue.class, Object.class, "item")));
    }

    @Test
    public void lockedAccessor() {
        check(new LockedNodeAccessor(0));
    }

    private static void check(NodeAccessor accessor) {
        Queue queue = new Queue();
        // A compare-and-set succeeds only when the field holds the expected value: the first swap
        // from null wins, and the second finds "a" and fails.
        assertTrue(accessor.casItem(queue, null, "a"));
        assertFalse(accessor.casItem(queue, null, "b"));
        assertSame("a", queue.item);

        Node head = new Node();
        assertTrue(accessor.casNext(queue, null, head));
        assertFalse(accessor.casNext(queue, null, new Node()));
        assertSame(head, queue.next);

        Waiter waiter = new Waiter();
        queue.waiters = waiter;
        // casWaiters compares against the given waiter and, if they match, stores Waiter.NONE; a
        // different waiter leaves the field unchanged.
        assertFalse(accessor.casWaiters(queue, new Waiter()));
        assertTrue(accessor.casWaiters(queue, waiter));
        assertSame(Waiter.NONE, queue.waiters);

        Node next = new Node();
        accessor.setNext(head, next);
        accessor.setThread(head, Thread.currentThread());
        assertSame(next, head.next);
        assertSame(Thread.currentThread(), head.thread);
    }
}
