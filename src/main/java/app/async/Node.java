/*
 * A list link holding a thread and the next node; both fields are volatile so other threads see
 * updates.
 */
package app.async;

/**
 * A link of the list a Queue heads: the thread it stands for and the next node.
 */
public final class Node {
    public volatile Thread thread;
    public volatile Node next;
}
