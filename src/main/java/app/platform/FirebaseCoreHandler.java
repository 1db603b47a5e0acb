/*
 * Static helpers with a private constructor, so the class is never instantiated.
 */
package app.platform;

import java.util.HashMap;
import java.util.Map;

import app.firebase.Config;

/**
 * Conversions of the core plugin; registry holds the initialized apps' results by app name.
 */
public final class FirebaseCoreHandler {
    /**
     * A shared static map keyed by app name. A second result under the same name replaces the
     * first.
     */
    public static final Map<String, FirebaseAppDto> registry = new HashMap<>();

    private FirebaseCoreHandler() {
    }

    /** The options as the map Dart reads. */
    public static Map<String, Object> toOptionsDto(Config options) {
        // Keys are the names the Dart side expects.
        Map<String, Object> dto = new HashMap<>();
        dto.put("apiKey", options.apiKey);
        dto.put("appId", options.appId);
        dto.put("messagingSenderId", options.messagingSenderId);
        dto.put("projectId", options.projectId);
        dto.put("databaseURL", options.databaseUrl);
        // The key spells URL in capitals, unlike the Java field.
        dto.put("storageBucket", options.storageBucket);
        dto.put("trackingId", options.trackingId);
        return dto;
    }
}
