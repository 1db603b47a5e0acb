/*
 * Carries only the API key and is made by its constructor, unlike AppMetrica's config, which comes
 * from a builder and holds many more settings.
 */
package io.appmetrica.analytics;

/**
 * Stand-in for AppMetrica's activation config (not served by any registry): the API key.
 */
public final class AppMetricaConfig {
    public final String apiKey;

    public AppMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }
}
