/*
 * Supplies the current time in milliseconds, so a clock can be swapped in.
 */
package app.messenger;

/**
 * The clock a settings parser reads the current time from.
 */
public interface PeerContext {
    long currentTimeMillis();
}
