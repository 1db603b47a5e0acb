/*
 * One mutable flag that is false until a hold sets it.
 */
package app.call;

/**
 * The hold flag the user asked for, kept by the call while a hold action runs.
 */
public final class HoldState {
    public boolean held;
}
