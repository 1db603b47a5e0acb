/*
 * Runs one of several actions chosen by kind, casting target to the type that action needs and
 * using enable as its on/off flag. Kind 0 starts or stops the call audio manager, saving the
 * system audio mode, speaker and mute state on start and restoring them on stop. Kind 3 turns
 * audio sending on or off for a call session and its local streams, and kind 4 only logs an ICE
 * receiving change. Kinds 1 and 2 pass the flag on to other objects. Any other kind, including the
 * 5 set by the single-argument constructor, reads an installations entry under locks, processes it
 * and stores the result.
 */
package com.melbevex.sdk.internal;

import a0.s_2;

import a2.D_2;

import android.text.TextUtils;

import app.bridge.DispatchHelper;
import app.core.FirebaseAppHandle;

import d1.A_2;
import d1.z_2;

import app.audio.AudioDeviceComparator;
import app.audio.AudioDeviceTracker;
import app.audio.VoxAudioManager;
import app.call.AudioConstraints;
import app.call.CallSession;
import app.call.PeerConnectionWrapper;
import app.call.PeerStateBase;
import app.audio.AudioDevice;

import io.appmetrica.analytics.impl.Kb;

import java.io.IOException;
import java.util.Iterator;

public final class CallActionTask implements Runnable {
    /**
     * On/off flag for kinds 0 to 4. In the default branch, true skips the installations.d.a check,
     * so the entry is processed even when that check fails.
     */
    public final boolean enable;
    /**
     * Cast to a different type by each kind, so a target of the wrong type for its kind throws
     * ClassCastException in run.
     */
    public final Object target;
    public final int kind;

    /**
     * Kind 5 matches no case label, so run takes the default branch with enable false.
     */
    public CallActionTask(y3.c_2 installations) {
        this.kind = 5;
        this.target = installations;
        this.enable = false;
    }

    /**
     * Any kind outside 0 to 4 takes the default branch and must be given a y3.c_2 target.
     */
    public CallActionTask(Object target, boolean enable, int kind) {
        this.kind = kind;
        this.target = target;
        this.enable = enable;
    }

    @Override
    public final void run() {
        boolean enable = this.enable;
        switch (this.kind) {
            default:
                y3.c_2 installations = (y3.c_2) this.target;
                Object lock = y3.c_2.m;
                z3.a_2 entry;
                // The read holds the static lock and a file lock from acquireFileLock. The file
                // lock is released in finally even if G() throws, and a null lock is skipped.
                synchronized (lock) {
                    FirebaseAppHandle app = installations.a;
                    app.checkNotDeleted();
                    DispatchHelper processLock = DispatchHelper.acquireFileLock(app.context);
                    try {
                        entry = installations.c.G();
                    } finally {
                        if (processLock != null) {
                            processLock.releaseLock();
                        }
                    }
                }
                z3.a_2 updated;
                try {
                    // Keeps the checked catch below valid for the compiler.
                    if (false) {
                        throw (y3.e_2) null;
                    }
                    // Status 5 or 3 goes to g(entry). Any other status goes to b(entry), unless
                    // enable is false and installations.d.a(entry) returns false; in that case
                    // nothing is stored.
                    int status = entry.b;
                    if (status == 5 || status == 3) {
                        updated = installations.g(entry);
                    } else {
                        if (!enable && !installations.d.a(entry)) {
                            return;
                        }
                        updated = installations.b(entry);
                    }
                } catch (y3.e_2 e10) {
                    // A y3.e_2 from g or b is passed to installations.h, and the stored entry is
                    // left unchanged.
                    installations.h(e10);
                    return;
                }
                // The result is written back under the same static lock and file lock that guarded
                // the read.
                synchronized (lock) {
                    FirebaseAppHandle storeApp = installations.a;
                    storeApp.checkNotDeleted();
                    DispatchHelper storeLock = DispatchHelper.acquireFileLock(storeApp.context);
                    try {
                        installations.c.C(updated);
                    } finally {
                        if (storeLock != null) {
                            storeLock.releaseLock();
                        }
                    }
                }
                synchronized (installations) {
                    if (installations.k.size() != 0 && !TextUtils.equals(entry.a, updated.a)) {
                        Iterator iterator = installations.k.iterator();
                        if (iterator.hasNext()) {
                            s_2.r(iterator.next());
                            throw null;
                        }
                    }
                }
                // An updated status of 4 records updated.a in installations.j under the instance
                // lock.
                if (updated.b == 4) {
                    String fid = updated.a;
                    synchronized (installations) {
                        installations.j = fid;
                    }
                }
                // Status 5 reports a new y3.e_2, and status 2 or 1 reports the IOException below.
                // Any other status, such as 4, hands the entry to installations.i and reports no
                // error.
                int updatedStatus = updated.b;
                Exception error;
                if (updatedStatus == 5) {
                    error = new y3.e_2();
                } else {
                    if (updatedStatus != 2 && updatedStatus != 1) {
                        installations.i(updated);
                        return;
                    }
                    error = new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                }
                installations.h(error);
                return;
            case 4:
                PeerConnectionWrapper peerConnectionWrapper = (PeerConnectionWrapper) this.target;
                StringBuilder sb2 = new StringBuilder();
                sb2.append(peerConnectionWrapper.logPrefix());
                sb2.append("onIceConnectionReceivingChange: ");
                sb2.append(enable);
                Logger.debug(sb2.toString());
                return;
            case 3:
                CallSession callSession = (CallSession) this.target;
                // The log treats state 5 as not connected, so the flag is neither saved nor
                // applied.
                if (callSession.state == 5) {
                    Logger.error("sendAudio: Failed due to the call is not connected");
                    return;
                }
                // The flag is saved in audioConstraints even when no wrapper exists yet. When a
                // wrapper exists, the flag is also copied to its audioSettings and to every local
                // stream.
                AudioConstraints audioConstraints = callSession.audioConstraints;
                audioConstraints.enabled = enable;
                PeerConnectionWrapper peerConnectionWrapper2 = callSession.wrapper;
                if (peerConnectionWrapper2 != null) {
                    Logger.info(peerConnectionWrapper2.logPrefix() + "sendAudio enable: " + enable);
                    peerConnectionWrapper2.audioSettings.enabled = enable;
                    Iterator it = peerConnectionWrapper2.localStreams.iterator();
                    while (it.hasNext()) {
                        ((PeerStateBase) it.next()).setSendAudio(enable);
                    }
                    return;
                }
                return;
            case 2:
                Kb.a((Kb) this.target, enable);
                return;
            case 1:
                v3.f_2 listener = (v3.f_2) this.target;
                int ignored = D_2.a;
                d1.D_2 owner = ((A_2) listener.c).a;
                // Only a change of value updates owner.U and calls owner.l.e(23, ...), so
                // repeating the same flag produces no second call.
                if (owner.U != enable) {
                    owner.U = enable;
                    owner.l.e(23, new z_2(enable));
                }
                return;
            case 0:
                CallContext callContext = (CallContext) this.target;
                VoxAudioManager voxAudioManager = callContext.audioManager;
                if (enable) {
                    // Call defaults are applied only when callKind is 1.
                    boolean applyDefaults = callContext.callKind == 1;
                    Logger.debug("VoxAudioManager: start");
                    // The stop log names state 3 RUNNING. A second start while running is refused,
                    // so the saved system audio state is not overwritten with in-call values.
                    if (voxAudioManager.state == 3) {
                        Logger.error("VoxAudioManager: AudioManager is already active");
                        return;
                    }
                    Logger.debug("VoxAudioManager: AudioManager starts...");
                    voxAudioManager.state = 3;
                    // Remember the system audio state so it can be restored on stop.
                    voxAudioManager.savedAudioMode = voxAudioManager.systemAudioManager.getMode();
                    voxAudioManager.savedSpeakerphoneOn = voxAudioManager.systemAudioManager.isSpeakerphoneOn();
                    voxAudioManager.savedMicrophoneMute = voxAudioManager.systemAudioManager.isMicrophoneMute();
                    Logger.info("VoxAudioManager: start: speaker is on: " + voxAudioManager.savedSpeakerphoneOn
                            + ", mic is muted: " + voxAudioManager.savedMicrophoneMute
                            + ", audio mode is: " + voxAudioManager.savedAudioMode);
                    voxAudioManager.startState = voxAudioManager.captureState();
                    AudioDeviceTracker deviceTracker = voxAudioManager.deviceTracker;
                    // A tracker in state 1 is started; a tracker in any other state is only
                    // updated.
                    if (deviceTracker.state == 1) {
                        deviceTracker.start();
                    } else {
                        deviceTracker.update();
                    }
                    if (applyDefaults) {
                        voxAudioManager.applyCallDefaults();
                    }
                    // The comparator flag is set before updateAudioDeviceState runs.
                    voxAudioManager.audioDeviceComparator.newDeviceSelected = true;
                    voxAudioManager.updateAudioDeviceState();
                    Logger.debug("VoxAudioManager: AudioManager started");
                    return;
                }
                // Stop is skipped while callContext.calls still holds calls, so audio stays active
                // until the collection is empty.
                if (!callContext.calls.isEmpty()) {
                    return;
                }
                Logger.debug("VoxAudioManager: stop");
                int state = voxAudioManager.state;
                // Only state 3 can be stopped. For example, state 2 logs "incorrect state:
                // PREINITIALIZED" and returns without touching system audio.
                if (state != 3) {
                    Logger.error("VoxAudioManager: Trying to stop AudioManager in incorrect state: "
                            .concat(state != 1 ? state != 2 ? state != 3 ? "null" : "RUNNING" : "PREINITIALIZED"
                            : "UNINITIALIZED"));
                    return;
                }
                AudioDeviceTracker tracker = voxAudioManager.deviceTracker;
                if (tracker != null) {
                    tracker.stop();
                    voxAudioManager.deviceTracker.update();
                }
                // Stop leaves state 2, so a later start passes the state check again.
                voxAudioManager.state = 2;
                // Restore the system audio state saved at start.
                boolean speakerphoneOn = voxAudioManager.savedSpeakerphoneOn;
                voxAudioManager.systemAudioManager.setSpeakerphoneOn(speakerphoneOn);
                boolean microphoneMute = voxAudioManager.savedMicrophoneMute;
                // Mute is written only when the current value differs from the saved one.
                if (voxAudioManager.systemAudioManager.isMicrophoneMute() != microphoneMute) {
                    voxAudioManager.systemAudioManager.setMicrophoneMute(microphoneMute);
                }
                voxAudioManager.systemAudioManager.setMode(voxAudioManager.savedAudioMode);
                Logger.info("VoxAudioManager: stop: speaker was on: " + voxAudioManager.savedSpeakerphoneOn
                        + ", mic was muted: " + voxAudioManager.savedMicrophoneMute
                        + ", audio mode was: " + voxAudioManager.savedAudioMode);
                voxAudioManager.systemAudioManager.abandonAudioFocus(voxAudioManager.audioFocusListener);
                Logger.debug("VoxAudioManager: Abandoned audio focus for VOICE_CALL streams");
                // Resets the user-selected device to NONE in both the manager and the comparator
                // and drops the focus listener, so the next start begins with no user choice.
                AudioDeviceComparator comparator = voxAudioManager.audioDeviceComparator;
                comparator.newDeviceSelected = false;
                AudioDevice none = AudioDevice.NONE;
                voxAudioManager.userSelectedAudioDevice = none;
                Logger.info("AudioDeviceComparator: setUserSelectedAudioDevice: " + none);
                comparator.userSelectedDevice = none;
                voxAudioManager.audioFocusListener = null;
                Logger.debug("VoxAudioManager: AudioManager stopped");
                return;
        }
    }
}
