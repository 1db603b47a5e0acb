/*
 * Stand-in for AppMetrica's plugin error reporter (not served by any registry): keeps each report
 * (identifier, message, details) in reports, in order. An error without details is refused.
 */
package io.appmetrica.analytics.impl;

import java.util.ArrayList;
import java.util.List;

import io.appmetrica.analytics.plugins.PluginErrorDetails;

public final class B0_2 {
    public final List<Object[]> reports = new ArrayList<>();

    /** Reports an error with a message. */
    public static void reportError(B0_2 reporter, PluginErrorDetails details, String message) {
        if (details == null) {
            throw new IllegalArgumentException("Error details must not be null");
        }
        synchronized (reporter.reports) {
            reporter.reports.add(new Object[] {null, message, details});
        }
    }

    /** Reports an error grouped under an identifier. */
    public static void reportError(B0_2 reporter, String identifier, String message, PluginErrorDetails details) {
        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("Error identifier must not be empty");
        }
        synchronized (reporter.reports) {
            reporter.reports.add(new Object[] {identifier, message, details});
        }
    }
}
