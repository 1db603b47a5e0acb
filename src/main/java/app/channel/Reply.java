/*
 * One-method callback that receives a single success value.
 */
package app.channel;

/**
 * Receives the successful result of a platform call that answers with a single value.
 */
public interface Reply {
    void success(Object result);
}
