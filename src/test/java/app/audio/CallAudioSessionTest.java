/*
 * Runs a call's audio session start and stop through CallActionTask against the Robolectric
 * AudioManager. It checks that start switches the system to call audio and requests focus, and
 * that stop puts back every value start changed.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;

import com.melbevex.sdk.internal.CallActionTask;
import com.melbevex.sdk.internal.CallContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import signaling.SignalingClient;

/** D3: the call's audio session (CallActionTask kind 0) saves the system audio state and restores it. */
@RunWith(RobolectricTestRunner.class)
public class CallAudioSessionTest {

    @Test
    public void startSetsCallAudioAndStopRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        AudioManager system = app.getSystemService(AudioManager.class);
        ShadowAudioManager shadow = shadowOf(system);
        // A non-call starting state (normal mode, speaker on, mic muted), so every value start
        // changes is visible and its restoration can be checked.
        system.setMode(AudioManager.MODE_NORMAL);
        system.setSpeakerphoneOn(true);
        system.setMicrophoneMute(true);
        CallContext callContext = new CallContext(app, new SignalingClient());
        VoxAudioManager manager = callContext.audioManager;
        callContext.callKind = 1;

        new CallActionTask(callContext, true, 0).run();
        // Idles the main looper so any work the task posted there has run before the assertions.
        ShadowLooper.idleMainLooper();
        // The manager's state is expected to read 3 after start and 2 after stop.
        assertEquals(3, manager.state);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, system.getMode());
        assertFalse(system.isMicrophoneMute());
        assertFalse(system.isSpeakerphoneOn());
        // Focus is requested with the manager's own listener on the voice-call stream.
        assertSame(manager.audioFocusListener, shadow.getLastAudioFocusRequest().listener);
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadow.getLastAudioFocusRequest().streamType);

        // Saved because stop is expected to clear the field, and the abandon request must carry
        // this same listener.
        AudioFocusListener listener = manager.audioFocusListener;
        new CallActionTask(callContext, false, 0).run();
        ShadowLooper.idleMainLooper();
        assertEquals(2, manager.state);
        assertEquals(AudioManager.MODE_NORMAL, system.getMode());
        assertTrue(system.isSpeakerphoneOn());
        assertTrue(system.isMicrophoneMute());
        assertSame(listener, shadow.getLastAbandonedAudioFocusListener());
        assertNull(manager.audioFocusListener);
        assertEquals(AudioDevice.NONE, manager.userSelectedAudioDevice);
    }
}
