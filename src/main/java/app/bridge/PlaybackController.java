/*
 * Serves three roles picked by kind: a call's quality event sink, the SDP set listener for send
 * video and for the connectivity check, and the settings request helper. onSetSuccess and
 * onSetFailure test only for kind 21, and every other kind is treated as the send video path. That
 * path uses this object twice, first for the local offer and then for the remote answer, with
 * localSet telling the two callbacks apart. The settings helpers are static and build the query
 * and headers from a ClientInfo, while parseSettingsResponse turns the reply into JSON.
 */
package app.bridge;

import android.util.Log;

import app.bridge2.CallHandler;
import app.call.CallAction;
import app.call.CallSession;
import app.call.SdpSetListener;
import app.call.config.ClientInfo;
import app.events.ClientEvent;
import app.gateway.ConnectivityState;
import app.gateway.GatewayConnection;
import com.melbevex.sdk.internal.Logger;
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent;
import com.melbevex.webrtc.MediaConstraints;
import com.melbevex.webrtc.SessionDescription;

import http.GetRequest;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A target, a kind and a second value, with what each kind does with them. Kind 0: a call's
 * quality-issue events (target: the CallSession) go to its event queue. Kind 15: send video's
 * offer is set as local description, then the answer (secondary: the
 * AnswerSessionDescriptionEvent) as remote, and the action (target) finishes, 4 on a failure.
 * Kind 21: the connectivity check's remote offer (target: the ConnectivityState, secondary: the
 * message name) is set, so its answer is created.
 * <p>
 * As the settings service's client, {@link #endpoint} is the settings URL. Its request (a
 * ClientInfo) holds in order: the app id, device model, OS build and display versions, the
 * installation id source, the instance id, display and build versions and the source.
 */
public final class PlaybackController implements SdpSetListener {
    public final Object target;
    public final int kind;
    public final Object secondary;
    public Object delegate;
    public CallHandler callHandler;
    /**
     * False until the local offer is set; the next success then finishes the action instead of
     * setting the remote description again.
     */
    public boolean localSet;
    /**
     * Used here only in the failure log messages.
     */
    public String endpoint;

    public PlaybackController(Object target, int kind, Object secondary) {
        this.target = target;
        this.kind = kind;
        this.secondary = secondary;
    }

    /** A kind with no target or second value (DispatchHelper kind 11 keeps one of kind 12). */
    public PlaybackController(int kind, byte unused) {
        this(null, kind, null);
    }

    /** Kind 0: queues a quality-issue event for the call's listeners. */
    public final void postEvent(ClientEvent event) {
        ((CallSession) this.target).eventQueue.enqueue(event);
    }

    /** The settings query: build and display version, source and, if any, the instance id. */
    public static Map<String, String> buildAppInfoMap(ClientInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("build_version", info.displayName);
        params.put("display_version", info.sessionId);
        // Sent as decimal text, so a retryCount of 3 becomes "3".
        params.put("source", Integer.toString(info.retryCount));
        // The instance parameter is left out when the name is null or empty.
        if (info.channelName != null && !info.channelName.isEmpty()) {
            params.put("instance", info.channelName);
        }
        return params;
    }

    /** Adds the app, client, device and installation headers to a settings request. */
    public static void addCrashlyticsHeaders(GetRequest request, ClientInfo info) {
        request.headers.put("X-CRASHLYTICS-GOOGLE-APP-ID", info.appId);
        request.headers.put("X-CRASHLYTICS-API-CLIENT-TYPE", "android");
        request.headers.put("X-CRASHLYTICS-API-CLIENT-VERSION", "18.6.3");
        request.headers.put("Accept", "application/json");
        request.headers.put("X-CRASHLYTICS-DEVICE-MODEL", info.token);
        request.headers.put("X-CRASHLYTICS-OS-BUILD-VERSION", info.userId);
        request.headers.put("X-CRASHLYTICS-OS-DISPLAY-VERSION", info.region);
        // The installation id comes from mediaType at the time the headers are added.
        request.headers.put("X-CRASHLYTICS-INSTALLATION-ID", info.mediaType.installId());
    }

    /**
     * The settings JSON of a 200 to 203 response, else null (logged); closes the response.
     */
    public final JSONObject parseSettingsResponse(Response response) throws IOException {
        // Try-with-resources closes the response on every path, including the early returns and a
        // failed body read.
        try (Response r = response) {
            int code = r.code();
            // Accepts 200 through 203 inclusive; a 204, or any redirect or error, is logged and
            // gives null.
            if (code < 200 || code > 203) {
                Log.e("FirebaseCrashlytics", "Settings request failed; (status: " + code + ") from " + endpoint);
                return null;
            }
            // Reads the whole body as text; an IOException here is thrown to the caller.
            String body = r.body().string();
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                Log.e("FirebaseCrashlytics", "Failed to parse settings JSON from " + endpoint, e);
                return null;
            }
        }
    }

    @Override
    public final void onSetSuccess() {
        if (this.kind == 21) {
            ConnectivityState check = (ConnectivityState) this.target;
            Logger.debug(check.connection.logPrefix() + "remote sdp is set");
            // The answer's creation gets a DispatchHelper of kind 21 carrying the message name and
            // this object.
            check.peerConnection.peerConnection.createAnswer(new DispatchHelper(this.secondary, 21, this), new MediaConstraints());
            return;
        }
        CallAction action = (CallAction) this.target;
        // Trace: the first success is the local offer, so localSet flips and the remote answer is
        // set with this object as listener; that second success reaches finish(0).
        if (!this.localSet) {
            this.localSet = true;
            SessionDescription answer = ((AnswerSessionDescriptionEvent) this.secondary).answerSessionDescription();
            // The call takes the remote SDP text before the description is set on the peer
            // connection.
            action.call.applyRemoteSdp(answer.description);
            action.call.wrapper.setRemoteDescription(answer, this);
            return;
        }
        action.finish(0);
    }

    @Override
    public final void onSetFailure(String error) {
        if (this.kind == 21) {
            ConnectivityState check = (ConnectivityState) this.target;
            Logger.error(check.connection.logPrefix() + "remote sdp set is failed, " + error);
            // Any failure to set the remote offer fails the whole gateway connection.
            GatewayConnection.connectionFailed(check.connection, "Connectivity check failed");
            return;
        }
        CallAction action = (CallAction) this.target;
        Logger.error(action.call.logPrefix() + "CallActionSendVideo: set description failed: " + error);
        // A failure at either set, local or remote, finishes the action with 4.
        action.finish(4);
    }
}
