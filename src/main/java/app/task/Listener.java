/*
 * send receives the sender's id together with the item and its data.
 */
package app.task;

/**
 * Receives the events a ConnectionInfo forwards, each on its HandlerHolder's handler.
 */
public interface Listener {
    void send(int id, Request request, ResponseListener responseListener);
}
