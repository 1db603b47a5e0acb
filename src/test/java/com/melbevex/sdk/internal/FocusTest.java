/*
 * Drives AudioFocusManager through FocusListener and checks the focus state it settles in and the
 * commands it sends to a recording PlaybackEngine. It also checks that a skip-silence toggle
 * raises an event only when the value really changes. Focus handling is run on the main-looper
 * handler, so each change is followed by idling the looper before focusState is read. The playing
 * field supplies the engine's shouldPlay answer.
 */
package com.melbevex.sdk.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import d1.A_2;
import d1.D_2;
import d1.z_2;
import media.AudioSettings;
import player.AudioFocusManager;
import player.FocusListener;
import player.PlaybackEngine;
import player.PlayerControl;

@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    private final List<String> commands = new ArrayList<>();
    private boolean playing = true;

    private AudioFocusManager manager(AudioSettings settings) {
        Context context = RuntimeEnvironment.getApplication();
        AudioFocusManager manager = new AudioFocusManager(context, new Handler(Looper.getMainLooper()), new PlayerControl(new PlaybackEngine() {
            public boolean shouldPlay() { return playing; }
            public void updatePlayback(int focusChange, int command, boolean playWhenReady) {
                // Each command is recorded as "focusChange/command/playWhenReady" so a whole
                // sequence can be compared as one list.
                commands.add(focusChange + "/" + command + "/" + playWhenReady);
            }
        }));
        manager.audioSettings = settings;
        // The listener is built for its side effect; change reaches it afterwards through
        // manager.focusListener.
        new FocusListener(manager);
        return manager;
    }

    /** Hands the change to the listener as the platform would, and runs it on the handler. */
    private int change(AudioFocusManager manager, int focusChange) {
        manager.focusListener.onAudioFocusChange(focusChange);
        ShadowLooper.idleMainLooper();
        return manager.focusState;
    }

    @Test
    public void eachFocusChangeGivesItsCommand() {
        AudioFocusManager manager = manager(new AudioSettings(2));
        assertEquals(1, change(manager, 1));
        assertEquals(2, change(manager, -2));
        assertEquals(3, change(manager, -3));
        // An unrecognized change such as 7 leaves the state at 3 and sends nothing; of these five
        // changes only 1, -2 and -1 produce commands.
        assertEquals(3, change(manager, 7));
        assertEquals(0, change(manager, -1));
        assertEquals(List.of("1/1/true", "0/2/true", "-1/2/true"), commands);

        commands.clear();
        playing = false;
        AudioFocusManager speech = manager(new AudioSettings(1));
        // With AudioSettings(1) the same -3 leads to state 2 instead of 3 and does send a command,
        // and with playing now false it carries false.
        assertEquals(2, change(speech, -3));
        assertEquals(List.of("0/1/false"), commands);
    }

    @Test
    public void skipSilenceChangeIsAnnouncedOnce() {
        D_2 player = new D_2();
        List<Object> events = new ArrayList<>();
        player.l.listeners.add((flag, event) -> events.add(flag + "=" + ((z_2) event).a));
        v3.f_2 listener = new v3.f_2(new A_2(player));
        new CallActionTask(listener, true, 1).run();
        // Repeating true announces nothing new; only the first true and the later false each
        // produce an event, both with flag 23.
        new CallActionTask(listener, true, 1).run();
        new CallActionTask(listener, false, 1).run();
        assertEquals(List.of("23=true", "23=false"), events);
    }
}
