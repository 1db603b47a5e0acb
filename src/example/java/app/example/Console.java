package app.example;

import app.bridge.MainActivity;
import app.channel.MethodResult;
import app.plugin.BridgePlugin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.flutter.embedding.engine.dart.DartMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The console that {@link Start} runs inside Robolectric's sandbox. */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private static final String END = "\u0000end";
    private static final long DRAIN_MILLIS = 10_000L;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final AtomicInteger unanswered = new AtomicInteger();

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartMessenger messenger = activity.messenger;
        messenger.setDartSide(new DartMessenger.DartSide() {
            @Override
            public void onEvent(String channel, Object event) {
                print("event " + channel + " " + gson.toJson(event));
            }

            @Override
            public void onEventError(String channel, String code, String message, Object details) {
                print("event " + channel + " error " + code + " " + message);
            }

            @Override
            public void onEndOfStream(String channel) {
                print("event " + channel + " end");
            }

            @Override
            public void onInvoke(String channel, String method, Object arguments) {
                print("invoke " + channel + " " + method + " " + gson.toJson(arguments));
            }
        });
        messenger.listenAll();
        print("started; streams " + messenger.streamChannels());

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                print("input failed: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        long drainUntil = Long.MAX_VALUE;
        while (System.currentTimeMillis() < drainUntil
                && (drainUntil == Long.MAX_VALUE || unanswered.get() > 0)) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (END.equals(line)) {
                drainUntil = System.currentTimeMillis() + DRAIN_MILLIS;
            } else if (line != null && !line.isBlank()) {
                call(messenger, line.trim());
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private void call(DartMessenger messenger, String line) {
        int space = line.indexOf(' ');
        String method = space < 0 ? line : line.substring(0, space);
        Object arguments = null;
        if (space >= 0) {
            try {
                arguments = toValue(JsonParser.parseString(line.substring(space + 1)));
            } catch (RuntimeException e) {
                print("bad arguments for " + method + ": " + e.getMessage());
                return;
            }
        }
        unanswered.incrementAndGet();
        messenger.call(BridgePlugin.METHOD_CHANNEL, method, arguments, new MethodResult() {
            @Override
            public void success(Object result) {
                answered("reply " + method + " success " + gson.toJson(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answered("reply " + method + " error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answered("reply " + method + " notImplemented");
            }
        });
    }

    private void answered(String text) {
        unanswered.decrementAndGet();
        print(text);
    }

    /** JSON to the values Flutter's standard codec gives: Integer, Long, Double, String, List, Map. */
    private static Object toValue(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(item -> list.add(toValue(item)));
            return list;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            element.getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), toValue(e.getValue())));
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        if (number.matches("-?\\d+")) {
            long value = Long.parseLong(number);
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return primitive.getAsDouble();
    }

    private static synchronized void print(String text) {
        System.out.println(text);
        System.out.flush();
    }
}
