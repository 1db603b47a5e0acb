/*
 * Connects one call to the plugin. The constructor registers this object as the stream handler for
 * the call's channel, onListen and onCancel keep the sink and tell the call through ListenerTask,
 * and sendEvent delivers events on the main thread only while a sink is set. onMethodCall checks
 * each method's arguments, runs the work on the call's executor, and answers through
 * ErrorResultTask kinds, CallEventPoster or DispatchHelper, often before the queued work has run.
 * Renderers are created on the calling thread, kept by stream id and released through a posted
 * DispatchTask. cleanup removes the stream handler once the call is done.
 */
package app.bridge2;

import android.os.Handler;
import android.os.Looper;

import app.api.IVideoStream;
import app.bridge.CallRegistry;
import app.bridge.DispatchHelper;
import app.call.CallQueueTask;
import app.call.CallSendTask;
import app.call.CallSession;
import app.call.IncomingCall;
import app.call.ListenerTask;
import app.call.VideoStream;
import app.channel.EventSink;
import app.channel.MethodCall;
import app.channel.MethodResult;
import app.channel.MessengerHandle;
import app.channel.StreamHandler;
import app.task.SwitchTask;
import com.melbevex.sdk.internal.CallActionTask;
import com.melbevex.webrtc.SurfaceViewRenderer;

import java.util.HashMap;
import java.util.Map;

import dispatch.DispatchHandler;

/**
 * The plugin side of one call: its event stream (CHANNEL_PREFIX + call id) and its
 * Call.* methods. Replies and errors are posted to the main thread by the result tasks.
 */
public final class CallHandler implements StreamHandler {
    public static final String CHANNEL_PREFIX = "app.bridge/call_";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MessengerHandle messenger;
    public final Object textureRegistry;
    public final CallRegistry callRegistry;
    public final CallSession call;
    /**
     * Remote streams by stream id; the video methods look streams up here.
     */
    public final HashMap remoteVideoStreams = new HashMap();
    /** The renderers Call.addVideoRenderer put on the streams, by stream id. */
    public final HashMap<Object, SurfaceViewRenderer> renderers = new HashMap<>();
    /**
     * Checked after the remote map when adding or removing a renderer.
     */
    public IVideoStream localVideoStream;
    /**
     * Null while nobody listens; sendEvent drops events then.
     */
    public EventSink eventSink;
    /** The results a DualResultTask answers: kind 0 the first, any other kind the second. */
    public MethodResult primaryResult;
    public MethodResult secondaryResult;

    public CallHandler(MessengerHandle messenger, io.flutter.embedding.engine.renderer.l textureRegistry, CallRegistry callRegistry, CallSession call) {
        this.messenger = messenger;
        this.textureRegistry = textureRegistry;
        this.callRegistry = callRegistry;
        this.call = call;
        // Registered at construction; cleanup later clears the same channel name.
        messenger.setStreamHandler(CHANNEL_PREFIX + call.callId, this);
    }

    @Override
    public final void onListen(Object arguments, EventSink sink) {
        this.eventSink = sink;
        // The call is told on its own executor, so listener changes are ordered with the call's
        // other work.
        this.call.executor.execute(new ListenerTask(this.call, this, 0));
    }

    @Override
    public final void onCancel(Object arguments) {
        // Cleared first, so events posted after this point are dropped.
        this.eventSink = null;
        this.call.executor.execute(new ListenerTask(this.call, this, 1));
    }

    /** Posts one event map to the call's stream on the main thread. */
    public final void sendEvent(Map event) {
        this.handler.post(() -> {
            // Checked on the main thread when the post runs, so an event sent just before onCancel
            // is dropped too.
            if (this.eventSink != null) {
                this.eventSink.success(event);
            }
        });
    }

    /** Stops the call's stream once the call has ended. */
    public final void cleanup() {
        this.handler.post(() -> this.messenger.setStreamHandler(CHANNEL_PREFIX + this.call.callId, null));
    }

    public final void onMethodCall(MethodCall methodCall, MethodResult result) {
        // Non-map arguments become an empty map, so every lookup below gives null.
        Map args = methodCall.arguments instanceof Map ? (Map) methodCall.arguments : new HashMap();
        CallSession call = this.call;
        switch (methodCall.method) {
            case "Call.answer": {
                Map headers = (Map) args.get("headers");
                // Only a true Boolean counts; a missing or non-Boolean value means false.
                boolean sendVideo = Boolean.TRUE.equals(args.get("sendVideo"));
                boolean receiveVideo = Boolean.TRUE.equals(args.get("receiveVideo"));
                call.executor.execute(() -> ((IncomingCall) call).answer(sendVideo, receiveVideo, headers));
                // Succeeds at once, before the queued answer has run.
                result.success(null);
                return;
            }
            case "Call.decline":
            case "Call.reject": {
                Map headers = (Map) args.get("headers");
                call.executor.execute(() -> ((IncomingCall) call).reject(headers));
                result.success(null);
                return;
            }
            case "Call.hangup": {
                Map headers = (Map) args.get("headers");
                call.executor.execute(() -> call.hangup(headers));
                result.success(null);
                return;
            }
            case "Call.hold": {
                Object enable = args.get("enable");
                if (!(enable instanceof Boolean)) {
                    this.handler.post(new ErrorResultTask(result, 8));
                    return;
                }
                // Conference calls are refused through the notifier without looking at the state.
                if (call.conference) {
                    call.executor.execute(new app.call.CallErrorNotifier(new CallEventPoster(this, result, 1), 1));
                    return;
                }
                // Hold needs state 3; any other state answers through an error task of kind 0.
                if (call.state != 3) {
                    call.executor.execute(new app.call.CallErrorTask(call, new CallEventPoster(this, result, 1), 0));
                    return;
                }
                call.executor.execute(new CallQueueTask(call, (Boolean) enable, new CallEventPoster(this, result, 1), 1));
                return;
            }
            case "Call.sendVideo": {
                Object enable = args.get("enable");
                if (!(enable instanceof Boolean)) {
                    this.handler.post(new ErrorResultTask(result, 6));
                    return;
                }
                if (call.state != 3) {
                    // Send video answers through a DispatchHelper of kind 0 in both the error path
                    // and the queued path.
                    call.executor.execute(new app.call.CallErrorTask(call, new DispatchHelper(0, this, result, false), 0));
                    return;
                }
                call.executor.execute(new CallQueueTask(call, (Boolean) enable, new DispatchHelper(0, this, result, false), 0));
                return;
            }
            case "Call.receiveVideo": {
                if (call.state != 3) {
                    call.executor.execute(new app.call.CallErrorTask(call, new CallEventPoster(this, result, 1), 0));
                    return;
                }
                // In state 3 the same task type runs with kind 3 instead of the error kind 0.
                call.executor.execute(new app.call.CallErrorTask(call, new CallEventPoster(this, result, 1), 3));
                return;
            }
            case "Call.sendAudio": {
                Object enable = args.get("enable");
                if (!(enable instanceof Boolean)) {
                    this.handler.post(new ErrorResultTask(result, 20));
                    return;
                }
                call.executor.execute(new CallActionTask(call, (Boolean) enable, 3));
                // The reply is posted without waiting for the queued task.
                this.handler.post(new ErrorResultTask(result, 19));
                return;
            }
            case "Call.sendMessage": {
                Object message = args.get("message");
                if (!(message instanceof String)) {
                    this.handler.post(new ErrorResultTask(result, 13));
                    return;
                }
                call.executor.execute(new CallSendTask(call, (String) message, 0));
                this.handler.post(new ErrorResultTask(result, 14));
                return;
            }
            case "Call.sendTone": {
                Object tone = args.get("key");
                // Only the first character is checked: "5" and "5x" pass, while an empty string
                // fails.
                if (!(tone instanceof String) || ((String) tone).isEmpty() || !DispatchHandler.isDtmfChar(((String) tone).charAt(0))) {
                    this.handler.post(new ErrorResultTask(result, 15));
                    return;
                }
                call.executor.execute(new CallSendTask(call, (String) tone, 1));
                this.handler.post(new ErrorResultTask(result, 16));
                return;
            }
            case "Call.sendInfo": {
                Object mimeType = args.get("mimeType");
                Object body = args.get("body");
                // The MIME type only needs a slash, so "text/plain" passes and "text" fails with
                // kind 11.
                if (!(mimeType instanceof String) || !((String) mimeType).contains("/")) {
                    this.handler.post(new ErrorResultTask(result, 11));
                    return;
                }
                if (!(body instanceof String)) {
                    this.handler.post(new ErrorResultTask(result, 21));
                    return;
                }
                // Headers may be null here; they are passed on unchecked.
                call.executor.execute(new SwitchTask(call, mimeType, body, args.get("headers"), 7));
                this.handler.post(new ErrorResultTask(result, 22));
                return;
            }
            case "Call.addVideoRenderer":
            case "Call.removeVideoRenderer": {
                boolean add = methodCall.method.equals("Call.addVideoRenderer");
                Object streamId = args.get("streamId");
                if (!(streamId instanceof String)) {
                    // Result kinds pair up by method: 10 or 26 for a bad id, 12 or 25 for an
                    // unknown stream, 27 or 28 for success.
                    this.handler.post(new ErrorResultTask(result, add ? 10 : 26));
                    return;
                }
                VideoStream stream = (VideoStream) this.remoteVideoStreams.get(streamId);
                // The local stream is tried only when no remote stream has the id.
                if (stream == null && this.localVideoStream != null && ((VideoStream) this.localVideoStream).id.equals(streamId)) {
                    stream = (VideoStream) this.localVideoStream;
                }
                if (stream == null) {
                    this.handler.post(new ErrorResultTask(result, add ? 12 : 25));
                    return;
                }
                if (add) {
                    // A new renderer is made for each add and set up with the stream's EGL context
                    // before it is attached.
                    SurfaceViewRenderer renderer = new SurfaceViewRenderer(call.context.context);
                    renderer.init(stream.eglBase.getEglBaseContext());
                    stream.addVideoRenderer(renderer);
                    this.renderers.put(streamId, renderer);
                } else if (this.renderers.containsKey(streamId)) {
                    SurfaceViewRenderer renderer = this.renderers.remove(streamId);
                    stream.removeVideoRenderer(renderer);
                    // The removed renderer goes to a DispatchTask of kind 8 on the main thread.
                    this.handler.post(new app.dispatch2.DispatchTask(8, renderer));
                }
                this.handler.post(new ErrorResultTask(result, add ? 27 : 28));
                return;
            }
            case "Call.startReceivingVideoStream":
            case "Call.stopReceivingVideoStream":
            case "Call.requestVideoSize": {
                // The remote stream methods: not found answers kind 5, 18 or 25, success the kind before.
                int kind = methodCall.method.equals("Call.startReceivingVideoStream") ? 5 : methodCall.method.equals("Call.stopReceivingVideoStream") ? 18 : 25;
                // Only remote streams are searched here; the local stream is never matched.
                VideoStream stream = (VideoStream) this.remoteVideoStreams.get(args.get("streamId"));
                if (stream == null) {
                    this.handler.post(new ErrorResultTask(result, kind));
                    return;
                }
                if (kind == 25) {
                    // Width and height are passed on as raw argument objects without checks.
                    call.executor.execute(() -> call.requestVideoSize(stream, args.get("width"), args.get("height")));
                } else {
                    call.executor.execute(() -> call.receiveVideoStream(stream, kind == 5));
                }
                // Success is one below the miss kind: start 5 gives 4, stop 18 gives 17, size 25
                // gives 24.
                this.handler.post(new ErrorResultTask(result, kind - 1));
                return;
            }
            default:
                result.notImplemented();
        }
    }
}
