/*
 * Three volatile fields that other threads read and update: the item, the head of the node list
 * and the waiter list.
 */
package app.async;

/**
 * The state a node accessor updates: the item, the head of the node list and the waiters.
 */
public class Queue {
    public volatile Object item;
    public volatile Node next;
    public volatile Waiter waiters;
}
