/*
 * Performs compare-and-set and ordered writes on queue and node fields through field updaters
 * passed in by the caller. Each CAS method loops on compareAndSet and, after a failure, re-reads
 * the field, so a spurious failure does not yield false but a real mismatch does. setNext and
 * setThread use lazySet instead of a CAS.
 */
package app.async;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.bridge2.NodeAccessor;

public final class AtomicNodeAccessor extends NodeAccessor {
    public final AtomicReferenceFieldUpdater itemUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    /**
     * casNext uses nextFieldUpdater on the Queue; setNext uses nextUpdater on a Node.
     */
    public final AtomicReferenceFieldUpdater nextFieldUpdater;
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;

    public AtomicNodeAccessor(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater nextFieldUpdater, AtomicReferenceFieldUpdater waitersUpdater, AtomicReferenceFieldUpdater itemUpdater) {
        super(16);
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.nextFieldUpdater = nextFieldUpdater;
        this.waitersUpdater = waitersUpdater;
        this.itemUpdater = itemUpdater;
    }

    // Each CAS retries until it succeeds or the current value no longer matches the expected one.
    @Override
    public final boolean casItem(Queue waiter, Object expect, Object update) {
        while (!this.itemUpdater.compareAndSet(waiter, expect, update)) {
            // Re-reading the field tells a spurious failure, which loops again, from a real
            // change, which returns false; the test uses reference identity.
            if (this.itemUpdater.get(waiter) != expect) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean casNext(Queue waiter, Node expect, Node update) {
        while (!this.nextFieldUpdater.compareAndSet(waiter, expect, update)) {
            if (this.nextFieldUpdater.get(waiter) != expect) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean casWaiters(Queue waiter, Waiter expect) {
        // The new value is always Waiter.NONE, so success means the waiter list held exactly
        // expect and is now cleared.
        while (!this.waitersUpdater.compareAndSet(waiter, expect, Waiter.NONE)) {
            if (this.waitersUpdater.get(waiter) != expect) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setNext(Node node, Node next) {
        // lazySet is an ordered store that other threads may see later than a volatile write
        // would.
        this.nextUpdater.lazySet(node, next);
    }

    @Override
    public final void setThread(Node node, Thread thread) {
        this.threadUpdater.lazySet(node, thread);
    }
}
