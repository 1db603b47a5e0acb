/*
 * Carries one deferred job whose meaning depends on kind, with code as a number and payload as an
 * object that the chosen branch casts without checking. Kind 0 retries a client reconnect, 1
 * forwards a log line to a log event emitter, 2 applies an audio focus change to the player, 3
 * pushes code to an event sink, 4 reports system UI visibility over a platform channel, and any
 * other kind turns code into a call error. Callers must pair each kind with the matching payload
 * type, or run throws ClassCastException.
 */
package com.melbevex.sdk.internal;

import common.LogUtils;

import player.AudioFocusManager;
import player.FocusListener;
import player.PlaybackEngine;
import player.PlayerControl;

import media.AudioSettings;

import io.appmetrica.analytics.impl.SdkTask;

import java.util.Arrays;
import java.util.HashMap;

import plugin.LogEventEmitter;

import logging.LogListener;

import reconnect.ReconnectCallback;

import bridge.ChannelHolder;

import channel.MethodInvoker;
import app.channel.EventSink;

import app.call.CallAction;

import callevents.CallError;

import callevents.CallEventListener;

public final class DispatchTask implements Runnable {
    public final Object payload;
    public final int code;

    /**
     * Selects the branch in run; the two-argument constructor fixes it to 1, the log-forwarding
     * branch, so that payload is always a String.
     */
    public final int kind;
    public DispatchTask(int code , String payload) {
        this.kind = 1;
        this.code = code;
        this.payload = payload;
    }

    /**
     * General form for the other branches; kind and payload must match the cast that run does for
     * that kind.
     */
    public DispatchTask(int code, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ClientImpl client = (ClientImpl) ((ReconnectCallback) payload).client;
                // Cleared before the check, so the pending flag ends false whether or not a new
                // reconnect starts here; code is handed to reconnect unchanged.
                client.reconnectPending = false;
                if (client.reconnectAllowed && !client.connected) {
                    client.reconnect(code);
                    return;
                }
                return;
            case 1:
                // The log line is dropped silently unless a listener is set and its event sink is
                // non-null.
                LogListener logListener = Logger.listener;
                if (logListener != null) {
                    final LogEventEmitter flutterLogSink = (LogEventEmitter) logListener;
                    if (flutterLogSink.eventSink != null) {
                        final HashMap map = LogUtils.mapOf("event", "onLogMessage");
                        int level = code;
                        // Levels 1 to 5 map to names; for example code 4 gives WARNING, which is
                        // stored lowercased as "warning".
                        String levelName = level == 1 ? "VERBOSE" : level == 2 ? "DEBUG" : level == 3 ? "INFO" : level == 4 ? "WARNING" : level == 5 ? "ERROR" : null;
                        map.put("level", levelName.toLowerCase());
                        map.put("logMessage", (String) payload);
                        // The map is posted to the emitter's handler rather than delivered here,
                        // so delivery happens on that handler's thread.
                        flutterLogSink.handler.post(new SdkTask(flutterLogSink, 4, map));
                        return;
                    }
                    return;
                }
                return;
            case 2:
                FocusListener focusListener = (FocusListener) payload;
                AudioFocusManager audioFocusManager = focusListener.manager;

                // Only -3, -2, -1 and 1 are acted on; any other value is only logged as unknown.
                int focusChange = code;

                if (focusChange != -3 && focusChange != -2) {
                    if (focusChange != -1) {
                        if (focusChange != 1) {
                            LogUtils.warn(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                        } else {
                            // On 1 the state becomes 1 and, if a player is attached,
                            // updatePlayback gets 1, 1 and the engine's own shouldPlay result.
                            audioFocusManager.setFocusState(1);

                            PlayerControl gainControl = audioFocusManager.playerControl;
                            if (gainControl != null) {
                                PlaybackEngine gainEngine = gainControl.player;
                                gainEngine.updatePlayback(1 , 1 , gainEngine.shouldPlay());
                            }
                        }
                    } else {
                        PlayerControl lossControl = audioFocusManager.playerControl;
                        if (lossControl != null) {
                            PlaybackEngine lossEngine = lossControl.player;
                            // For -1 the command is 2 when the engine should be playing and 1
                            // otherwise, and focus is abandoned even when no player is attached.
                            boolean playing = lossEngine.shouldPlay();
                            int lossCommand;
                            if (playing) {
                                lossCommand = 2;
                            } else {
                                lossCommand = 1;
                            }
                            lossEngine.updatePlayback(-1, lossCommand , playing);
                        }
                        audioFocusManager.abandonFocus();
                    }
                }else {
                    int focusState;
                    AudioSettings audioSettings = audioFocusManager.audioSettings;
                    // -2 always gives state 2; -3 gives 2 only when audio settings exist with type
                    // 1, else 3. Example: -3 with type 0 settings gives 3, so the player is left
                    // alone.
                    if (focusChange == -2 || (audioSettings != null && audioSettings.type == 1)) {
                        focusState = 2;
                    }else {
                        focusState = 3;
                    }

                    // only a full transient loss pauses the player; ducking keeps it running
                    if (focusState == 2) {
                        PlayerControl audioCallAdapter = audioFocusManager.playerControl;
                        if (audioCallAdapter != null) {
                            PlaybackEngine audioCall = audioCallAdapter.player;
                            // As in the -1 branch, the command is 2 when shouldPlay is true and 1
                            // otherwise, but the first argument here is 0.
                            boolean isOnHold = audioCall.shouldPlay();
                            int pauseCommand;
                            if (isOnHold) {
                                pauseCommand = 2;
                            }else {
                                pauseCommand = 1;
                            }
                            audioCall.updatePlayback(0 , pauseCommand , isOnHold);
                        }
                    }
                    // Stored after any playback update, for both state 2 and state 3.
                    audioFocusManager.setFocusState(focusState);
                }

                return;
            case 3:
                // The sink is read from the holder when this runs, so if it is null by then, code
                // is dropped.
                EventSink eventSink = (EventSink) ((ChannelHolder) payload).value;
                if (eventSink != null) {
                    eventSink.success(code);
                    return;
                }
                return;
            case 4:
                // bit 4 of the system UI visibility is the fullscreen flag
                if ((code & 4) == 0) {
                    // Taken when code has the 4 bit clear, for example code 2, and reports true;
                    // code 6 has it set and reports false.
                    ChannelHolder platformChannel = (ChannelHolder) ((io.flutter.plugin.platform.PlatformPlugin) payload).platformChannel.channel;
                    ((MethodInvoker) platformChannel.value).invoke("SystemChrome.systemUIChange", Arrays.asList(Boolean.TRUE), null);
                    return;
                } else {
                    ChannelHolder platformChannel = (ChannelHolder) ((io.flutter.plugin.platform.PlatformPlugin) payload).platformChannel.channel;
                    ((MethodInvoker) platformChannel.value).invoke("SystemChrome.systemUIChange", Arrays.asList(Boolean.FALSE), null);
                    return;
                }
            default:
                // Call errors are dropped when the action has no listener.
                CallEventListener callEventListener = ((CallAction) payload).listener;
                if (callEventListener != null) {
                    // Each of the codes 1 and 4 to 9 yields exactly one onError with its fixed
                    // text; any other code, such as 0, 2 or 3, produces nothing.
                    int errorCode = code;
                    if (errorCode == 4) {
                        callEventListener.onError(new CallError(4, "Internal error"));
                    }
                    if (errorCode == 7) {
                        callEventListener.onError(new CallError(7, "Operation is rejected"));
                    }
                    if (errorCode == 1) {
                        callEventListener.onError(new CallError(1, "Operation is failed due to the call is already in this state"));
                    }
                    if (errorCode == 9) {
                        callEventListener.onError(new CallError(9, "Operation is failed due to timeout"));
                    }
                    if (errorCode == 5) {
                        callEventListener.onError(new CallError(5, "Operation is not permitted while media is on hold. Call ICall.hold(false) and repeat operation"));
                    }
                    if (errorCode == 6) {
                        callEventListener.onError(new CallError(6, "Operation is failed due to CAMERA permission is missing"));
                    }
                    if (errorCode == 8) {
                        callEventListener.onError(new CallError(8, "Operation is failed due to the call is reconnecting"));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
