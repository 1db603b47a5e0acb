/*
 * Mutable input to BaseEncoderConfig.createMediaFormat; the sample rate, channel count, bitrate
 * and AAC profile name can all be changed after construction.
 */
package options;

/**
 * Settings an audio encoder is created with; profile names the AAC profile ("aacLc", "aacHe",
 * "aacEld").
 */
public final class AudioSettings {
    public int sampleRate;
    public int channelCount;
    public int bitrate;
    public String profile;

    public AudioSettings(int sampleRate, int channelCount, int bitrate, String profile) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.profile = profile;
    }
}
