/*
 * Stand-in for the Flutter engine's messenger, not the engine: no Dart runs. It carries method
 * calls from the Flutter side to the handlers that the plugin registered, and replies, events and
 * platform-to-Flutter calls back to a DartSide (a test, or the start's console).
 */
package io.flutter.embedding.engine.dart;

import app.channel.EventSink;
import app.channel.MessengerHandle;
import app.channel.MethodCall;
import app.channel.MethodCallHandler;
import app.channel.MethodResult;
import app.channel.StreamHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class DartMessenger implements MessengerHandle {

    /** What the Flutter side receives. */
    public interface DartSide {
        void onEvent(String channel, Object event);

        void onEventError(String channel, String code, String message, Object details);

        void onEndOfStream(String channel);

        void onInvoke(String channel, String method, Object arguments);
    }

    private final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, ChannelSink> listening = new HashMap<>();
    private DartSide dartSide;
    private boolean listenAll;

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
            listening.remove(channel);
            return;
        }
        streamHandlers.put(channel, handler);
        if (listenAll) {
            listen(channel, null);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodResult result) {
        // Whenever a DartSide is set, the result gets success(null) at once and never the
        // DartSide's own answer, unlike Flutter's MethodChannel, whose result receives the Dart
        // handler's reply, or notImplemented when Dart registered none.
        if (dartSide != null) {
            dartSide.onInvoke(channel, method, arguments);
            if (result != null) {
                result.success(null);
            }
        } else if (result != null) {
            result.notImplemented();
        }
    }

    /** A call from the Flutter side; a channel with no handler answers notImplemented. */
    public void call(String channel, String method, Object arguments, MethodResult reply) {
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), reply);
    }

    /** The Flutter side listens to a stream; false when no handler is registered for it. */
    public boolean listen(String channel, Object arguments) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        ChannelSink old = listening.remove(channel);
        if (old != null) {
            old.active = false;
            handler.onCancel(null);
        }
        ChannelSink sink = new ChannelSink(channel);
        listening.put(channel, sink);
        handler.onListen(arguments, sink);
        return true;
    }

    public void cancel(String channel, Object arguments) {
        // A cancel with no active listener is silently ignored here, while Flutter's EventChannel
        // answers it with an error.
        ChannelSink sink = listening.remove(channel);
        StreamHandler handler = streamHandlers.get(channel);
        if (sink != null) {
            sink.active = false;
            if (handler != null) {
                handler.onCancel(arguments);
            }
        }
    }

    /** Listens to every stream registered now and to each one registered later. */
    public void listenAll() {
        listenAll = true;
        for (String channel : new TreeSet<>(streamHandlers.keySet())) {
            if (!listening.containsKey(channel)) {
                listen(channel, null);
            }
        }
    }

    public Set<String> streamChannels() {
        return new TreeSet<>(streamHandlers.keySet());
    }

    private final class ChannelSink implements EventSink {
        final String channel;
        boolean active = true;

        ChannelSink(String channel) {
            this.channel = channel;
        }

        @Override
        public void success(Object event) {
            if (active && dartSide != null) {
                dartSide.onEvent(channel, event);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (active && dartSide != null) {
                dartSide.onEventError(channel, errorCode, errorMessage, errorDetails);
            }
        }

        @Override
        public void endOfStream() {
            if (active && dartSide != null) {
                dartSide.onEndOfStream(channel);
            }
        }
    }
}
