/*
 * Single-method listener; the result arrives as a plain Object for the receiver to cast.
 */
package app.tasks;

/**
 * Called with the result of a successful task.
 */
public interface SuccessListener {
    void onSuccess(Object result);
}
