/*
 * Stand-in for AppMetrica's activation entry (not served by any registry):
 * activate(context, config) activates once with the config's API key; a second activation keeps
 * the first.
 */
package io.appmetrica.analytics.impl;

import android.content.Context;

import io.appmetrica.analytics.AppMetricaConfig;

public final class i1_2 {
    public volatile Context context;
    public volatile AppMetricaConfig config;

    public synchronized void activate(Context context, AppMetricaConfig config) {
        if (config == null || config.apiKey == null || config.apiKey.isEmpty()) {
            throw new IllegalArgumentException("API key must not be empty");
        }
        if (this.config == null) {
            this.context = context;
            this.config = config;
        }
    }
}
