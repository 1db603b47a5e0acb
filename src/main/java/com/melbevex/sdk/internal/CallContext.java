package com.melbevex.sdk.internal;

import android.content.Context;

import app.events.EventQueue;
import state.SdkState;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What calls share with the client: the context, the calls by id, the ICE servers the login gave
 * and the queue of incoming calls for the plugin.
 */
public final class CallContext {
    public final Context context;
    public final ConcurrentHashMap calls = new ConcurrentHashMap();
    /**
     * ICE servers a call's onIceConfig gave, by call id.
     */
    public final ConcurrentHashMap iceServersByCall = new ConcurrentHashMap();
    public final EventQueue eventQueue = new EventQueue(11, SdkState.callbackExecutor);
    public ArrayList stunServers;
    public ArrayList turnServers;
    public int iceMode;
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

    public CallContext(Context context) {
        this.context = context;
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
        Action resetter = this.resetter;
        if (calls.isEmpty() && resetter != null) {
            this.resetter = null;
            resetter.dispatch();
        }
    }
}
