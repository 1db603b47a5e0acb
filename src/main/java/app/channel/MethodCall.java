/*
 * Immutable record of one incoming call, with typed lookup of named arguments.
 */
package app.channel;

import java.util.Map;

/** One method call from the Flutter side: its name ("Module.method") and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when the arguments are not a map or lack it. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Example: with arguments {username: "u"}, argument("username") gives "u" and
        // argument("x") gives null. The cast is unchecked, so a wrong type fails only where the
        // caller assigns the value.
        return arguments instanceof Map ? (T) ((Map<String, Object>) arguments).get(key) : null;
    }
}
