package io.appmetrica.analytics.impl;

/**
 * Stand-in for AppMetrica's data-sending switch (not served by any registry): a(switch, enabled)
 * turns sending statistics on or off.
 */
public final class Kb {
    public volatile boolean enabled = true;

    public static void a(Kb sendingSwitch, boolean enabled) {
        sendingSwitch.enabled = enabled;
    }
}
