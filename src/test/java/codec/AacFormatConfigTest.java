/*
 * Tests that AacFormatConfig turns AudioSettings into an AAC MediaFormat and a codec-config byte
 * array, for each AAC profile name and for an unknown one. createMediaFormat stores the sample
 * rate and profile on the config. createCodecConfig builds its bytes from those stored values
 * unless it is handed a Base64 string. Because of that order, createMediaFormat must run before
 * createCodecConfig(null).
 */
package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import options.AudioSettings;

@RunWith(RobolectricTestRunner.class)
public class AacFormatConfigTest {

    @Test
    public void formatAndCodecConfigFollowTheSettings() {
        AacFormatConfig config = new AacFormatConfig(64000);
        MediaFormat format = config.createMediaFormat(new AudioSettings(44100, 2, 96000, "aacLc"));
        assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, format.getString(MediaFormat.KEY_MIME));
        // The bit rate comes from the settings (96000), not from the 64000 given to the
        // constructor.
        assertEquals(96000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertArrayEquals(new byte[] {0x12, 0x10}, config.createCodecConfig(null).data);
        // A given config string is Base64 and wins over the cached values.
        assertArrayEquals(new byte[] {0x13, 0x08}, config.createCodecConfig("Ewg=").data);
    }

    @Test
    public void eachAacProfile() {
        assertProfile("aacLc", CodecProfileLevel.AACObjectLC, new byte[] {0x12, 0x10});
        assertProfile("aacHe", CodecProfileLevel.AACObjectHE, new byte[] {0x2A, 0x10});
        assertProfile("aacEld", CodecProfileLevel.AACObjectELD, new byte[] {(byte) 0xF8, (byte) 0xE8, 0x40});

        // Another name leaves the profile unset instead of failing.
        AacFormatConfig config = new AacFormatConfig(64000);
        // An unknown name such as "opus" is accepted and creating the format does not fail.
        MediaFormat format = config.createMediaFormat(new AudioSettings(48000, 1, 64000, "opus"));
        assertFalse(format.containsKey(MediaFormat.KEY_AAC_PROFILE));
        // The profile stays 0, but the sample rate is still recorded from the settings.
        assertEquals(0, config.getAacProfile());
        assertEquals(48000, config.getSampleRate());
    }

    private static void assertProfile(String name, int profile, byte[] csd) {
        AacFormatConfig config = new AacFormatConfig(64000);
        // 64000 is used as both the constructor argument and the settings bit rate, so only the
        // profile name differs between calls.
        MediaFormat format = config.createMediaFormat(new AudioSettings(44100, 2, 64000, name));
        assertEquals(profile, format.getInteger(MediaFormat.KEY_AAC_PROFILE));
        assertEquals(profile, config.getAacProfile());
        assertArrayEquals(csd, config.createCodecConfig(null).data);
    }
}
