/*
 * Shared base for the audio encoder configurations. Subclasses give the MIME type, say whether
 * input passes through unencoded, build a MediaFormat from AudioSettings and parse codec specific
 * data from a string. The two apply helpers write the sample rate and channel count into a format
 * that already exists, replacing any earlier value under the same key.
 */
package encoder;

import android.media.MediaFormat;

import options.AudioSettings;
import specific.CodecSpecificData;

/**
 * Base of the audio encoder configurations: the format a codec is set up with and its codec
 * specific data.
 */
public abstract class BaseEncoderConfig {
    /** Bit rate used when the settings name none. */
    public final int defaultBitrate;

    protected BaseEncoderConfig(int defaultBitrate) {
        this.defaultBitrate = defaultBitrate;
    }

    public abstract String getMimeType();

    /** Whether the input is handed on without encoding. */
    public abstract boolean isPassthrough();

    public void applySampleRate(MediaFormat mediaFormat, int sampleRate) {
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
    }

    public void applyChannelCount(MediaFormat mediaFormat, int channelCount) {
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
    }

    public abstract MediaFormat createMediaFormat(AudioSettings config);

    public abstract CodecSpecificData createCodecConfig(String codecConfigStr);
}
