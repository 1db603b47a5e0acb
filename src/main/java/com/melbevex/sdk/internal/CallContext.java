/*
 * Shared state for all calls of one client. The constructor creates the audio manager and sends
 * the WebRTC library's logging to the SDK logger; login code fills the ICE fields, and init clears
 * them again. Peer connections come from one factory per context. The calls map is concurrent, so
 * calls can be added and removed from any thread while init checks whether it is empty.
 */
package com.melbevex.sdk.internal;

import android.content.Context;

import app.audio.VoxAudioManager;
import app.call.SessionListener;
import app.events.EventQueue;
import com.melbevex.webrtc.PeerConnection;
import com.melbevex.webrtc.PeerConnectionFactory;
import signaling.SignalingClient;
import signaling.SignalingListener;
import state.SdkState;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What calls share with the client: the context, the calls by id, the ICE servers the login gave
 * and the queue of incoming calls for the plugin.
 */
public final class CallContext {
    public final Context context;
    public final SignalingClient signaling;
    public final VoxAudioManager audioManager;
    public final PeerConnectionFactory peerConnectionFactory = new PeerConnectionFactory();
    public final ConcurrentHashMap calls = new ConcurrentHashMap();
    /**
     * ICE servers a call's onIceConfig gave, by call id.
     */
    public final ConcurrentHashMap iceServersByCall = new ConcurrentHashMap();
    /**
     * Events queued here run on the shared SDK callback executor rather than on a per-context one.
     */
    public final EventQueue eventQueue = new EventQueue(11, SdkState.callbackExecutor);
    public ArrayList stunServers;
    public ArrayList turnServers;
    public boolean iceEnabled;
    public boolean trickleIce;
    public int transport;
    public boolean useRelay;
    public boolean audioOnly;
    public int timeoutMs;
    /**
     * Runs once when the context has been reset and no call is left.
     */
    public Action resetter;
    /**
     * Told when a call connects while transport is 2.
     */
    public SignalingListener connectionObserver;
    /**
     * 1 when the audio manager applies the call defaults on start.
     */
    public int callKind;
    /**
     * The call that last connected or ended, and whether it is connected.
     */
    public volatile String callId;
    /**
     * Both fields are volatile, so readers on other threads see the latest values written through
     * the setters.
     */
    public volatile boolean connected;

    public CallContext(Context context, SignalingClient signaling) {
        this.context = context;
        this.signaling = signaling;
        this.audioManager = new VoxAudioManager(context);
        // The WebRTC library's own log lines go to the SDK logger.
        com.melbevex.webrtc.Logging.injectLoggable(app.call.WebRtcLogger.instance = new app.call.WebRtcLogger(),
                com.melbevex.webrtc.Logging.Severity.LS_INFO);
    }

    public final void setCallId(String callId) {
        this.callId = callId;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * A peer connection for a call, with the ICE servers the login gave; the call observes it.
     */
    public final PeerConnection createPeerConnection(SessionListener listener) {
        // If no STUN list has been set yet, or init has cleared it, an empty list is used and the
        // connection is created with no servers.
        ArrayList servers = stunServers != null ? stunServers : new ArrayList();
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(servers);
        // The listener must also implement PeerConnection.Observer, or this cast throws
        // ClassCastException.
        return peerConnectionFactory.createPeerConnection(configuration, (PeerConnection.Observer) listener);
    }

    public final void setResetter(Action resetter) {
        this.resetter = resetter;
    }

    /**
     * Resets what the login set; with no call left the resetter runs.
     */
    public final void init(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
        stunServers = null;
        turnServers = null;
        iceServersByCall.clear();
        // The resetter is copied to a local and the field is cleared before dispatch. This
        // resetter therefore runs at most once, even if dispatch calls init again or sets a new
        // resetter.
        Action resetter = this.resetter;
        // While calls remain, the resetter stays set and runs on a later init that finds the map
        // empty.
        if (calls.isEmpty() && resetter != null) {
            this.resetter = null;
            resetter.dispatch();
        }
    }
}
