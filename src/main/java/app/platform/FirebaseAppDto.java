/*
 * Mutable holder with public fields, filled in and then sent across the channel.
 */
package app.platform;

import java.util.Map;

/**
 * An initialized app as sent back to Dart.
 */
public final class FirebaseAppDto {
    public String name;
    public Map<String, Object> options;
    public Boolean dataCollectionEnabled;
    public Map<String, Object> pluginConstants;
}
