/*
 * Pins the comparator's ordering by sorting device lists and comparing them with the expected
 * order; the same comparator instance is reused as its fields change.
 */
package app.audio;

import static app.audio.AudioDevice.BLUETOOTH;
import static app.audio.AudioDevice.EARPIECE;
import static app.audio.AudioDevice.SPEAKER;
import static app.audio.AudioDevice.WIRED_HEADSET;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The preferred-device order: newly connected, then the user's choice, then the fixed rules. */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceComparatorTest {

    /**
     * Copies into an ArrayList because List.of is immutable and Collections.sort sorts in place.
     */
    private static List<AudioDevice> sorted(AudioDeviceComparator comparator, AudioDevice... devices) {
        List<AudioDevice> list = new ArrayList<>(List.of(devices));
        Collections.sort(list, comparator);
        return list;
    }

    @Test
    public void fixedRulesPutBluetoothThenWiredThenEarpieceThenSpeaker() {
        AudioDeviceComparator comparator = new AudioDeviceComparator();
        // The input is in reverse order, so only the fixed ranking, not the input order, can
        // produce the expected result.
        assertEquals(List.of(BLUETOOTH, WIRED_HEADSET, EARPIECE, SPEAKER),
                sorted(comparator, SPEAKER, EARPIECE, WIRED_HEADSET, BLUETOOTH));
        // The speaker as the remembered choice moves ahead of the earpiece only.
        comparator.userSelectedDevice = SPEAKER;
        assertEquals(List.of(WIRED_HEADSET, SPEAKER, EARPIECE), sorted(comparator, EARPIECE, SPEAKER, WIRED_HEADSET));
    }

    @Test
    public void userSelectionAndNewDeviceCountOnlyWhileTheirFlagIsSet() {
        AudioDeviceComparator comparator = new AudioDeviceComparator();
        comparator.userSelectedDevice = EARPIECE;
        comparator.setNewConnectedDevice(WIRED_HEADSET);
        // With both flags still false, the user choice EARPIECE and the new WIRED_HEADSET change
        // nothing, and the fixed order holds.
        assertEquals(List.of(BLUETOOTH, WIRED_HEADSET, EARPIECE), sorted(comparator, EARPIECE, WIRED_HEADSET, BLUETOOTH));
        comparator.hasUserSelection = true;
        // Setting hasUserSelection moves EARPIECE to first; the remaining devices keep the fixed
        // order.
        assertEquals(List.of(EARPIECE, BLUETOOTH, WIRED_HEADSET), sorted(comparator, WIRED_HEADSET, BLUETOOTH, EARPIECE));
        comparator.newDeviceSelected = true;
        // Setting newDeviceSelected moves the newly connected WIRED_HEADSET above even the user's
        // EARPIECE.
        assertEquals(List.of(WIRED_HEADSET, EARPIECE, BLUETOOTH), sorted(comparator, BLUETOOTH, EARPIECE, WIRED_HEADSET));
    }
}
