/*
 * Builds the AAC AudioSpecificConfig in a long: each field is shifted in from the right while
 * count tracks the bit length, then the total is padded to whole bytes and written out big-endian.
 */
package specific;

/**
 * AAC AudioSpecificConfig built from the sample rate, channel count and audio object type (the
 * AAC profile): object type, frequency index (or an explicit 24-bit rate), channel configuration
 * and three zero GASpecificConfig bits, padded to whole bytes.
 */
public final class AacSpecificData extends CodecSpecificData {
    private static final int[] SAMPLE_RATES = {
        96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    public AacSpecificData(int sampleRate, int channelCount, int profile) {
        super(build(sampleRate, channelCount, profile));
    }

    private static byte[] build(int sampleRate, int channelCount, int profile) {
        long bits = 0;
        int count = 0;
        // Object types from 31 on are escaped: 31, then the type less 32 in six bits.
        if (profile < 31) {
            bits = profile;
            count = 5;
        } else {
            bits = (31L << 6) | (profile - 32);
            count = 11;
        }
        // Index 15 is the escape value. It stays 15 when sampleRate is not in the table, and the
        // rate then follows in 24 bits. Example: 44100 Hz, 2 channels and profile 2 give 00010
        // 0100 0010 000, which is 16 bits, or the bytes 0x12 0x10.
        int index = 15;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                index = i;
            }
        }
        bits = (bits << 4) | index;
        count += 4;
        if (index == 15) {
            bits = (bits << 24) | (sampleRate & 0xFFFFFF);
            count += 24;
        }
        bits = (bits << 4) | (channelCount & 0xF);
        count += 4;
        bits <<= 3;
        count += 3;
        // Rounds up to whole bytes. For example, an escaped profile with an explicit rate takes
        // 11+4+24+4+3 = 46 bits, so 6 bytes with a 2-bit left shift; the largest case still fits
        // in the long.
        int size = (count + 7) / 8;
        bits <<= size * 8 - count;
        byte[] out = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            out[i] = (byte) bits;
            bits >>>= 8;
        }
        return out;
    }
}
