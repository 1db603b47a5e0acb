/*
 * Checks two DispatchHelper roles: turning an EventRecord into a flat byte array, and keeping one
 * SoundPool per distinct AudioAttributes while tracking which sample loads succeeded.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioAttributes;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.AudioContext;
import app.audio.PlayerRef;
import app.metadata.EventRecord;

@RunWith(RobolectricTestRunner.class)
public class MediaPiecesTest {

    @Test
    public void serializeMessageWritesSchemeValueTimesAndData() {
        DispatchHelper helper = new DispatchHelper(20);
        byte[] out = helper.serializeMessage(new EventRecord("ab", "v", 0x0102L, 7L, new byte[] {9, 8}));
        // Traced layout: "ab" and a 0 byte, "v" and a 0 byte, the long 0x0102 as eight big-endian
        // bytes, the long 7 the same way, then the data bytes 9 and 8.
        assertArrayEquals(new byte[] {'a', 'b', 0, 'v', 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 7, 9, 8}, out);
        // A null value still costs its 0 terminator: 2 + 1 + 0 + 1 + 8 + 8 + 3 = 23 bytes.
        assertEquals(23, helper.serializeMessage(new EventRecord("ab", null, 1L, 2L, new byte[3])).length);
    }

    @Test
    public void createSoundPoolReusesPoolForEqualAttributesAndRecordsLoads() {
        DispatchHelper helper = new DispatchHelper(new PlayerRef());
        helper.createSoundPool(new AudioContext(AudioAttributes.USAGE_GAME, AudioAttributes.CONTENT_TYPE_SONIFICATION));
        helper.createSoundPool(new AudioContext(AudioAttributes.USAGE_GAME, AudioAttributes.CONTENT_TYPE_SONIFICATION));
        helper.createSoundPool(new AudioContext(AudioAttributes.USAGE_MEDIA, AudioAttributes.CONTENT_TYPE_MUSIC));
        Map<AudioAttributes, SoundPoolEntry> pools = (Map<AudioAttributes, SoundPoolEntry>) helper.secondary;
        // Equal usage and content type give one key, so the second call reuses that pool; only the
        // media and music context adds a second entry.
        assertEquals(2, pools.size());

        SoundPoolEntry entry = pools.values().iterator().next();
        int loaded = entry.pool.load("/sdcard/a.ogg", 1);
        int failed = entry.pool.load("/sdcard/b.ogg", 1);
        shadowOf(entry.pool).notifyPathLoaded("/sdcard/a.ogg", true);
        shadowOf(entry.pool).notifyPathLoaded("/sdcard/b.ogg", false);
        // Only the path reported as loaded with success keeps its sample id in the entry's loaded
        // set.
        assertEquals(Set.of(loaded), entry.loaded);
    }
}
