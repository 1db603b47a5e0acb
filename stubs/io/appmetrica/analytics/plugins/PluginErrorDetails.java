/*
 * Takes the stack trace as one string through its constructor, unlike AppMetrica's class, which is
 * made by a builder and keeps a list of stack trace items.
 */
package io.appmetrica.analytics.plugins;

/**
 * Stand-in for AppMetrica's plugin error details (not served by any registry): an error from a
 * plugin's runtime, its type, message and stack trace text.
 */
public final class PluginErrorDetails {
    public final String exceptionClass;
    public final String message;
    public final String stacktrace;

    public PluginErrorDetails(String exceptionClass, String message, String stacktrace) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stacktrace = stacktrace;
    }
}
