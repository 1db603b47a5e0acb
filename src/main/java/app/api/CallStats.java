/*
 * Quality-issue levels whose ordinals, 0 to 3, are sent as the wire level.
 */
package app.api;

/**
 * The level of a quality issue; NONE when it is not raised.
 */
public enum CallStats {
    NONE,
    MINOR,
    MAJOR,
    CRITICAL
}
