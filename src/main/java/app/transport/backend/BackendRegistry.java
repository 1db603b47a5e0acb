/*
 * Looks up backends by name in the map it is given. The map is stored as passed, so changes made
 * through the caller's own reference also show up in find.
 */
package app.transport.backend;

import java.util.Map;

/**
 * The transport backends known by name.
 */
public final class BackendRegistry {
    private final Map<String, TransportBackend> backends;

    public BackendRegistry(Map<String, TransportBackend> backends) {
        this.backends = backends;
    }

    /** Returns the backend registered under name, or null. */
    public TransportBackend find(String name) {
        return backends.get(name);
    }
}
