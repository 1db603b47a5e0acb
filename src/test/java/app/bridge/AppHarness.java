/*
 * Drives the app as the Dart side would: it builds MainActivity under Robolectric, registers
 * itself as the messenger's Dart side, and records every stream event, error, end of stream and
 * invocation in events. Method calls go out through send or call, each with a Reply that a
 * MethodResult fills in. Waits work by idling the main looper until a condition holds or WAIT_MS
 * of wall-clock time passes, and then fail with an AssertionError. Nothing is ever cleared, so
 * find and eventsOn always search the whole history.
 */
package app.bridge;

import app.channel.MethodResult;
import app.plugin.BridgePlugin;

import io.flutter.embedding.engine.dart.DartMessenger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The app started as the Dart side sees it: method calls typed to the plugin, their replies, and
 * the events of every stream, which the harness listens to from the start.
 */
public final class AppHarness implements DartMessenger.DartSide {
    /**
     * Wall-clock limit for each wait in idleUntil, not for a whole test.
     */
    public static final long WAIT_MS = 15_000;

    public final MainActivity activity;
    public final DartMessenger messenger;
    /** Every event so far: channel and value. */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    /**
     * kind stays null until the call is answered, then becomes "success", "error" or
     * "notImplemented"; only the fields for that kind are set.
     */
    public static final class Reply {
        public String kind;
        public Object value;
        public String code;
        public String message;

        @Override
        public String toString() {
            return kind.equals("success") ? "success " + value : kind + " " + code + " " + message;
        }
    }

    public AppHarness() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.messenger;
        messenger.setDartSide(this);
        // Listening starts in the constructor, so events sent during the very first calls are
        // recorded too.
        messenger.listenAll();
    }

    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, a
        // non-String key throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Calls "Module.method" and idles the main looper until it is answered. */
    public Reply call(String method, Object arguments) {
        Reply reply = send(method, arguments);
        idleUntil(() -> reply.kind != null, method + " got no reply");
        return reply;
    }

    /** Calls "Module.method" without waiting: the reply fills in as the main looper is idled. */
    public Reply send(String method, Object arguments) {
        Reply reply = new Reply();
        // The reply fills in only when the main looper delivers the answer, so callers must idle
        // before reading it.
        messenger.call(BridgePlugin.METHOD_CHANNEL, method, arguments, result(reply));
        return reply;
    }

    /** A MethodResult that fills in reply. */
    public static MethodResult result(Reply reply) {
        return new MethodResult() {
            @Override
            public void success(Object result) {
                reply.value = result;
                // In each callback, kind is written last, after the data fields.
                reply.kind = "success";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.code = errorCode;
                reply.message = errorMessage;
                reply.kind = "error";
            }

            @Override
            public void notImplemented() {
                reply.kind = "notImplemented";
            }
        };
    }

    /** Idles until an event named name (the map's "event" or "name") has come on a channel
     * starting with channelPrefix, and returns its map. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> awaitEvent(String channelPrefix, String name) {
        // A one-element array, so the lambda can store the match it finds.
        Map<String, Object>[] found = new Map[1];
        idleUntil(() -> (found[0] = find(channelPrefix, name)) != null, "no " + name + " event on " + channelPrefix);
        return found[0];
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> find(String channelPrefix, String name) {
        // Scans from the oldest event and returns the first match, so an earlier event with the
        // same name hides later ones; values that are not maps, such as error or end records, are
        // skipped.
        for (Object[] event : events) {
            if (((String) event[0]).startsWith(channelPrefix) && event[1] instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) event[1];
                if (name.equals(map.get("event")) || name.equals(map.get("name"))) {
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * Unlike find, returns every value on matching channels, including the error, end and
     * invocation strings.
     */
    public List<Object> eventsOn(String channelPrefix) {
        List<Object> values = new ArrayList<>();
        for (Object[] event : events) {
            if (((String) event[0]).startsWith(channelPrefix)) {
                values.add(event[1]);
            }
        }
        return values;
    }

    public static void idleUntil(BooleanSupplier condition, String failure) {
        long until = System.currentTimeMillis() + WAIT_MS;
        // The condition is tested before any idling, so one that is already true returns at once;
        // each round idles the main looper, then sleeps 10 ms so background threads can post work.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError(failure);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void onEvent(String channel, Object event) {
        events.add(new Object[] {channel, event});
    }

    @Override
    public void onEventError(String channel, String code, String message, Object details) {
        // Recorded as a plain string such as "error CODE message", so such entries are not maps.
        events.add(new Object[] {channel, "error " + code + " " + message});
    }

    @Override
    public void onEndOfStream(String channel) {
        events.add(new Object[] {channel, "end"});
    }

    @Override
    public void onInvoke(String channel, String method, Object arguments) {
        events.add(new Object[] {channel, method + " " + arguments});
    }
}
